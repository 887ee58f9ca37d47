/*
 * Handler for ToggleCommentElementOnCanvasEvent, receiving the new comment state together with the
 * project, configuration file, configuration and affected node.
 */
package org.mule.tooling.messageflow.events;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ICommentToggledOnCanvasListener extends IEventHandler {
    /**
     * Parameter order here differs from the event constructor: the node comes last instead of
     * third.
     */
    void onCommentToggledOnCanvas(boolean isCommented, IMuleProject project, IFile configFile, MuleConfiguration muleConfig, IMessageFlowEntity node);
}
