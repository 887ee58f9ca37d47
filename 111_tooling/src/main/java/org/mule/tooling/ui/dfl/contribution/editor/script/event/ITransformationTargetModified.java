/*
 * Handler contract for ON_TRANSFORMATION_MODIFIED; TransformationTargetModifiedEvent passes it the
 * target it was built with.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ITransformationTargetModified extends IEventHandler {
    void onTransformationTargetModified(ITransformationTarget target);

}
