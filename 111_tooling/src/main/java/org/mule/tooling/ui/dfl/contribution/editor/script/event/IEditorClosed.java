/*
 * Handler contract for ON_EDITOR_CLOSED; EditorClosedEvent calls onEditorClosed with the target it
 * was built with.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IEditorClosed extends IEventHandler {

    void onEditorClosed(ITransformationTarget target);
}
