package org.mule.tooling.messageflow.util;

import org.mule.tooling.messageflow.handler.IGoToImplementationHandler;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/**
 * A "go to implementation" contribution: the handler that opens the implementation of the nodes of one element type,
 * and the name of the action that offers it.
 */
@ExtensionPoint(extensionPointId = GoToImplementationContribution.EXT_POINT_ID)
public class GoToImplementationContribution {

  public static final String EXT_POINT_ID = "org.mule.tooling.messageflow.goToImplementation";

  @ExtensionAttribute
  private String elementType;

  @ExtensionAttribute
  private String actionName;

  @ExtensionAttribute
  private IGoToImplementationHandler handler;

  public String getElementType() {
    return elementType;
  }

  public void setElementType(String elementType) {
    this.elementType = elementType;
  }

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public IGoToImplementationHandler getHandler() {
    return handler;
  }

  public void setHandler(IGoToImplementationHandler handler) {
    this.handler = handler;
  }
}
