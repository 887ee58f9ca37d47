/*
 * Draws a message-to-user node as a MessageToUserFigure built from its entity, and keeps users
 * from selecting it.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;
import org.mule.tooling.messageflow.figure.MessageToUserFigure;
import org.mule.tooling.model.messageflow.MessageToUserNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageToUserNodeDecorator;

public class MessageToUserEditPart extends EntityEditPart<MessageToUserNode> {

  public MessageToUserEditPart(MessageToUserNodeDecorator model) {
    // The cast hands the decorator to the base constructor's EntityDecorator parameter.
    super((EntityDecorator) model);
  }

  @Override
  protected IFigure createFigure() {
    return new MessageToUserFigure(getEntity());
  }

  @Override
  public boolean isSelectable() {
    // False tells the viewer this part can never be selected.
    return false;
  }
}
