/*
 * Supplies the key for a message-flow node from its name property, through one lazily created
 * shared instance kept in a nested holder class.
 */
package org.mule.tooling.ui.modules.core.internal.metadata;

import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataCacheKeyProvider;

public class GlobalNameKey implements MetadataCacheKeyProvider{

  private static final class GlobalNameKeyHolder {
    public static final GlobalNameKey INSTANCE = new GlobalNameKey();
  }

  public static GlobalNameKey getInstance(){
    return GlobalNameKeyHolder.INSTANCE;
  }

  @Override
  public String getKey(IMessageFlowNode node) {
    // The key is whatever CoreUtils.getNameProperty returns, so nodes sharing a name map to one
    // key.
    return CoreUtils.getNameProperty(node);
  }
}
