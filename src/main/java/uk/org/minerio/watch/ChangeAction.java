package uk.org.minerio.watch;

/**
 * Told when a watched value changes.
 */
public interface ChangeAction<T> {

    void changed(T oldValue, T newValue);
}
