/*
 * Marks deprecated message flow nodes in the editor with a warning overlay icon. decorates keeps
 * only nodes of the design context's current project that CoreUtils reports as deprecated, and
 * createDecorator then returns one shared decorator for every wrapper.
 */
package org.mule.tooling.messageflow.decorator;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.messageflow.figuredecorator.DefaultFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecoratorFactory;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class DeprecatedFigureDecorator implements IFigureDecoratorFactory {

  /**
   * Built once and shared by every decorated figure; the three leading arguments are null, so only
   * the overlay icon is supplied.
   */
  private static final DefaultFigureDecorator DEPRECATED_DECORATOR =
      new DefaultFigureDecorator(null, null, null, new OverlayIcon(StudioImages.OVR_COMPONENT_WARNING, null));

  @Override
  public boolean decorates(MessageFlowEntity entity) {

    if (!(entity instanceof MessageFlowNode)) {
      return false;
    }

    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    // With no project in the design context there is nothing to check deprecation against, so no
    // node is decorated.
    if (muleProject == null) {
      return false;
    }

    MessageFlowNode node = (MessageFlowNode) entity;

    return CoreUtils.isDeprecated(node, muleProject);
  }

  @Override
  public IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper) {
    return DEPRECATED_DECORATOR;
  }
}
