/*
 * Base for editors that tell registered listeners when their values change; subclasses call
 * notifyListeners, which calls update on each listener in the order added.
 */
package org.mule.tooling.maven.ui.editors;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicContentEditor {

    public interface IValuesModifiedListener {
        void update();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice, and remove drops one
     * occurrence.
     */
    List<IValuesModifiedListener> listeners = new ArrayList<>();
    public void addValuesModifiedListener(IValuesModifiedListener listener) {
        listeners.add(listener);
    }
    public void removeValuesModifiedListener(IValuesModifiedListener listener) {
        listeners.remove(listener);
    }
    public void notifyListeners() {
        listeners.forEach(IValuesModifiedListener::update);
    }
}
