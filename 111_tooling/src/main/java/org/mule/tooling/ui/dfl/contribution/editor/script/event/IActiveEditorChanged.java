/*
 * Handler contract for ON_ACTIVE_EDITOR_CHANGED, whose single callback receives the transformation
 * target passed by ActiveEditorChangedEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IActiveEditorChanged extends IEventHandler {

    void onCurrentEditorChanged(ITransformationTarget currentEditor);
}
