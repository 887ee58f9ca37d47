/*
 * Supplies the "variableName" attribute and the FLOW scope to the inherited
 * AbstractRemovePropertyMetadataResolver, which decides how they are used.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;

public class RemoveFlowVariableMetadataResolver extends AbstractRemovePropertyMetadataResolver {

    @Override
    protected String getPropertyName() {
        return "variableName";
    }

    @Override
    protected MetaDataPropertyScope getPropertyScope() {
        return MetaDataPropertyScope.FLOW;
    }

}
