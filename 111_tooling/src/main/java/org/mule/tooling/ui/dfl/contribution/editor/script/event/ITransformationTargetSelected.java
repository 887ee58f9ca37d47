/*
 * Handler contract for ON_TRANSFORMATION_SELECTED; TransformationTargetSelectedEvent passes it the
 * target it was built with.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ITransformationTargetSelected extends IEventHandler {
    void onTransformationTargetSelected(ITransformationTarget target);

}
