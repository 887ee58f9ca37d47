/*
 * Plugs the node property key "propertyName" and the OUTBOUND metadata property scope into the
 * inherited set-property resolution.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;

public class SetPropertyMetadataResolver extends AbstractSetPropertyMetadataResolver {

  @Override
  protected MetaDataPropertyScope getPropertyScope() {
    return MetaDataPropertyScope.OUTBOUND;
  }

  @Override
  protected String getPropertyName() {
    return "propertyName";
  }

}
