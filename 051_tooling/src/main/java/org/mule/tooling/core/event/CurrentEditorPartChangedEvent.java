/*
 * Event-bus event that carries the editor part that became current; dispatch sends it to the
 * listener's change callback, or to its close callback when the editor is absent.
 */
package org.mule.tooling.core.event;

import org.eclipse.ui.IEditorPart;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class CurrentEditorPartChangedEvent implements IEvent<IEditorPartChangedListener> {

  private IEditorPart editor;

  public CurrentEditorPartChangedEvent(IEditorPart editor) {
    this.editor = editor;
  }

  @Override
  public EventType<IEditorPartChangedListener> getAssociatedType() {
    return CoreEventTypes.ON_CURRENT_EDITOR_PART_CHANGED;
  }

  @Override
  public void dispatch(IEditorPartChangedListener handler) {
    // A null editor given to the constructor stands for no current editor, so the closed callback
    // runs instead.
    if (editor != null) {
      handler.onCurrentEditorPartChanged(editor);
    } else {
      handler.onCurrentEditorClosed();
    }
  }

}
