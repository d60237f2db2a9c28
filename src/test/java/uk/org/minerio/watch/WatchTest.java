package uk.org.minerio.watch;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WatchTest {

    @Test
    public void actionsAreToldOfChangesOnlyUntilRemoved() {
        Watch<Integer> watch = new Watch<Integer>();
        final List<String> told = new ArrayList<String>();
        ChangeAction<Integer> action = new ChangeAction<Integer>() {
            public void changed(Integer oldValue, Integer newValue) {
                told.add(oldValue + "->" + newValue);
            }
        };
        watch.addAction(action);
        watch.changed(0, 2);
        watch.changed(2, 2);
        watch.changed(2, null);
        watch.removeAction(action);
        watch.changed(null, 1);
        assertEquals("[0->2, 2->null]", told.toString());
    }
}
