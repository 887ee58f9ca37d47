/*
 * Splitter edit part whose one change is installing RouterLayoutEditPolicy in the layout role in
 * place of the splitter's own policy.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.gef.EditPolicy;
import org.mule.tooling.model.messageflow.decorator.SplitterDecorator;

public class RouterEditPart extends SplitterEditPart {

  public RouterEditPart(SplitterDecorator entityDecorator) {
    super(entityDecorator);
  }

  @Override
  protected void installSplitterEditPolicy() {
    installEditPolicy(EditPolicy.LAYOUT_ROLE, new RouterLayoutEditPolicy());
  }

}
