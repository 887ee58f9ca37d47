package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;

public class ReorderFlowCommand extends ReorderEntityCommand {

  public ReorderFlowCommand(ContainerOfMovableEntities containerOfMovableEntities, IMessageFlowEntity messageFlowEntity) {
    super(containerOfMovableEntities, messageFlowEntity);
  }

  /**
   * Flow Elements can only be reordered on top of another flow element. If
   * the given element is not a Flow Element, the index is taken from the
   * <code>last</code> element of the container instead.
   */
  @Override
  public void setAfterMessageFlowEntity(IMessageFlowEntity afterMessageFlowEntity) {
    super.setAfterMessageFlowEntity(afterMessageFlowEntity);
    // A flow anchor gives that flow's index. With no anchor the last entity's index is used, and
    // with a non-flow anchor one past it. For five entities that is 4 and 5.
    if (ModelUtils.isFlowOrSubflow(afterMessageFlowEntity)) {
      this.setIndex(getContainer().findEntityIndex(afterMessageFlowEntity));
    } else if (afterMessageFlowEntity == null ){
      this.setIndex(getContainer().findEntityIndex(getContainer().getLastEntity()));
    } else {
      this.setIndex(getContainer().findEntityIndex(getContainer().getLastEntity()) + 1);
    }
  }

}
