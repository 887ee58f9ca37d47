/*
 * Plugs the node property key "variableName" and the FLOW metadata property scope into the
 * inherited set-property resolution.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;

public class SetFlowVariableMetadataResolver extends AbstractSetPropertyMetadataResolver {

  @Override
  protected String getPropertyName() {
    return "variableName";
  }

  @Override
  protected MetaDataPropertyScope getPropertyScope() {
    return MetaDataPropertyScope.FLOW;
  }

}
