/*
 * Keeps a list of value-modified listeners and forwards each new value to all of them, in the
 * order they were added.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.ui.modules.core.widgets.api.IEditorComponent;
import org.mule.tooling.utils.LazyValue;

public class ObservableEditor implements IEditorComponent {

  private LazyValue<List<IEditorValueModifiedListener>> listeners = new LazyValue<List<IEditorValueModifiedListener>>(ArrayList::new);

  public void addListener(IEditorValueModifiedListener listener) {
    // Duplicates are dropped by equals, so a second RecalcWhenListener for the same editor is not
    // added.
    if (!listeners.getOrCompute().contains(listener)) {
      listeners.getOrCompute().add(listener);

    }
  }

  public void valueModified(String newValue) {
    listeners.getOrCompute().forEach(x -> x.valueModified(newValue));
  }

}
