package uk.org.minerio.watch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An observable value: the owner calls changed(old, new) and every registered ChangeAction is
 * told, in the order added, unless the two values are equal.
 */
public class Watch<T> {

    private final List<ChangeAction<T>> actions = new CopyOnWriteArrayList<ChangeAction<T>>();

    public void addAction(ChangeAction<T> action) {
        actions.add(action);
    }

    public void removeAction(ChangeAction<T> action) {
        actions.remove(action);
    }

    public void changed(T oldValue, T newValue) {
        if (oldValue == null ? newValue == null : oldValue.equals(newValue))
            return;
        for (ChangeAction<T> action : actions)
            action.changed(oldValue, newValue);
    }
}
