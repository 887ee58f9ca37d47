/*
 * Announces that a message-flow entity moved inside a Mule configuration and keeps the path it had
 * before the move. dispatch passes project, configuration, entity and old path, in that order, to
 * onMessageFlowEntityMoved. The constructor takes them in the same order, though the entity field
 * is declared first.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MessageFlowEntityMoved implements IEvent<IMessageFlowEntityMovedListener> {

  private IMessageFlowEntity entity;
  private IMuleProject muleProject;
  private MuleConfiguration muleConfig;
  /**
   * The event holds only the previous location; no field stores the new one.
   */
  private MulePath oldPath;

  public MessageFlowEntityMoved(final IMuleProject muleProject, final MuleConfiguration muleConfig, final IMessageFlowEntity entity,
      final MulePath oldPath) {
    this.muleProject = muleProject;
    this.muleConfig = muleConfig;
    this.entity = entity;
    this.oldPath = oldPath;
  }

  public EventType<IMessageFlowEntityMovedListener> getAssociatedType() {
    return MessageFlowEventTypes.ON_MESSAGE_FLOW_ENTITY_MOVED;
  }

  @Override
  public void dispatch(IMessageFlowEntityMovedListener handler) {
    handler.onMessageFlowEntityMoved(muleProject, muleConfig, entity, oldPath);
  }
}
