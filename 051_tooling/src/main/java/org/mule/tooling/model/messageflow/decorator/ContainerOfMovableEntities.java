package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

/**
 * Contract for containers that entities are moved between. In the lane implementation, the boolean
 * argument decides whether events fire.
 */
public interface ContainerOfMovableEntities {

  void addEntity(int toIndex, IMessageFlowEntity moved, boolean movement);

  void moveMessageFlowEntityTo(IMessageFlowEntity entity, ContainerOfMovableEntities target, int toIndex,
      boolean lastEntityToMoved);

  int findEntityIndex(IMessageFlowEntity entity);

  void addEntity(int toIndex, IMessageFlowEntity moved);

  void removeEntity(IMessageFlowEntity moved, boolean movement);

  IMessageFlowEntity getLastEntity();

  String getAvailableName(String name);

  /**
   * Whether the container is a multi-source (whose moves fire a "nodes" event rather than "entities").
   */
  default boolean isMultiSourceDecorator() {
    return false;
  }

}
