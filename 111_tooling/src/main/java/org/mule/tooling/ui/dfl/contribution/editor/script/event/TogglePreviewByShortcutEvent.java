/*
 * Carries the transformation target for a shortcut-triggered preview and passes it to an
 * ITogglePreviewByShortcutHandler's onPreview, keyed by ON_SHORTCUT_PREVIEW.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TogglePreviewByShortcutEvent implements IEvent<ITogglePreviewByShortcutHandler> {


    private ITransformationTarget transformationTarget;

    public TogglePreviewByShortcutEvent(ITransformationTarget transformationTarget) {
        this.transformationTarget = transformationTarget;
    }

    public EventType<ITogglePreviewByShortcutHandler> getAssociatedType() {
        return MessageTransformerEventTypes.ON_SHORTCUT_PREVIEW;
    }

    @Override
    public void dispatch(ITogglePreviewByShortcutHandler handler) {
        // Unlike ITogglePreviewHandler's onClickPreview, this callback receives a target, so
        // handlers know which transformation the shortcut applies to.
        handler.onPreview(transformationTarget);
    }

}
