/*
 * Handler contract for ON_SHORTCUT_PREVIEW; onPreview receives the target stored in
 * TogglePreviewByShortcutEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ITogglePreviewByShortcutHandler extends IEventHandler {

    void onPreview(ITransformationTarget transformationTarget);

}
