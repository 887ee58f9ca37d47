/*
 * Plugs the node property key "variableName" and the SESSION metadata property scope into the
 * inherited remove-property resolution.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;

public class RemoveSessionVariableMetadataResolver extends AbstractRemovePropertyMetadataResolver {

  @Override
  protected String getPropertyName() {
    return "variableName";
  }

  @Override
  protected MetaDataPropertyScope getPropertyScope() {
    return MetaDataPropertyScope.SESSION;
  }

}
