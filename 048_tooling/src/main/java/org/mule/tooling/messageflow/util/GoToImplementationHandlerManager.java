package org.mule.tooling.messageflow.util;

import java.util.HashMap;

import org.mule.tooling.messageflow.handler.IGoToImplementationHandler;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

/**
 * Manages potential {@link IGoToImplementationHandler}s.
 *
 */
public enum GoToImplementationHandlerManager {

  /**
   * Single instance; the contribution map is built once, when INSTANCE is first initialised, and
   * never reloaded.
   */
  INSTANCE;

  private HashMap<String, GoToImplementationContribution> idContributionMap;

  private GoToImplementationHandlerManager() {
    init();
  }

  private void init() {
    idContributionMap = new HashMap<String, GoToImplementationContribution>();
    IExtensionPointReader<GoToImplementationContribution> extensionPointReader =
        IExtensionPointReader.create(GoToImplementationContribution.class);
    for (GoToImplementationContribution contribution : extensionPointReader.readAll()) {
      // Keyed by element type; when two contributions share a type, the one read later replaces
      // the earlier.
      idContributionMap.put(contribution.getElementType(), contribution);
    }
  }

  /**
   * Returns if a node handler exists for the given element type
   * 
   * @param elementType
   */
  public boolean hasHandler(String elementType) {
    return this.idContributionMap.containsKey(elementType);
  }


  /**
   * Executes the handler for the component type retrieved from the node.
   * 
   * @param messageFlowNode
   */
  public Object execute(MessageFlowNode messageFlowNode) {
    String elementType = messageFlowNode.getType();
    // Checked first so that an unknown type gives a descriptive exception instead of a
    // NullPointerException from getHandler.
    if (!hasHandler(elementType))
      throw new RuntimeException("There is no \"go to implementation\" handler for the selected component");

    IGoToImplementationHandler handler = getHandler(elementType);
    handler.execute(messageFlowNode);
    // Always returns null.
    return null;
  }

  /**
   * Retrieve the {@link IGoToImplementationHandler} for the given element type.
   * 
   * @param elementType
   */
  public IGoToImplementationHandler getHandler(String elementType) {
    // There is no null check here, so an unknown type throws a NullPointerException; call
    // hasHandler first.
    GoToImplementationContribution goToImplementationContribution = this.idContributionMap.get(elementType);
    IGoToImplementationHandler handler = goToImplementationContribution.getHandler();
    return handler;
  }

  /**
   * Get the action name for a given element type
   * 
   * @param type
   */
  public String getActionName(String type) {
    GoToImplementationContribution goToImplementationContribution = this.idContributionMap.get(type);
    if (goToImplementationContribution == null)
      throw new RuntimeException("There is no \"go to implementation\" contribution for the given type.");

    return goToImplementationContribution.getActionName();
  }

}
