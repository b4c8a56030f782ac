/*
 * Holds one process-wide PropertyChangeSupport, reached through getInstance, so any code can fire
 * a named change and every registered listener hears it; listeners receive all names and must
 * filter on getPropertyName.
 */
package com.sellarel.cloud.base.other;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The app's notice board: screens listen for named changes ("property_refresh_account",
 * "property_refresh_avatar", ...) that others fire.
 */
public class PropertyCenter {

    private static final PropertyCenter instance = new PropertyCenter();

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private PropertyCenter() {
    }

    public static PropertyCenter getInstance() {
        return instance;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, so
     * passing null for both always notifies.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }
}
