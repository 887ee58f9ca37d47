/*
 * Supplies the key for a message-flow node from its component id, through one shared instance.
 */
package org.mule.tooling.ui.modules.core.internal.metadata;

import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataCacheKeyProvider;

public class ComponentIdBasedKey implements MetadataCacheKeyProvider {

  /**
   * The holder class is initialised only on the first getInstance call, so the instance is built
   * lazily and exactly once, even with concurrent callers.
   */
  private static final class ComponentIdBasedKeyHolder {

    public static final ComponentIdBasedKey INSTANCE = new ComponentIdBasedKey();
  }

  public static ComponentIdBasedKey getInstance(){
    return ComponentIdBasedKeyHolder.INSTANCE;
  }

  @Override
  public String getKey(IMessageFlowNode node) {
    // Two nodes with the same component id get the same key.
    return ComponentId.from(node).getId();
  }
}
