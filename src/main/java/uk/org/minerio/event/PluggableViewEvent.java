package uk.org.minerio.event;

import java.util.EventObject;

/**
 * An action (a command name) from a pluggable view such as the dashboard.
 */
public class PluggableViewEvent extends EventObject {

    private final String action;

    public PluggableViewEvent(String action, Object source) {
        super(source);
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
