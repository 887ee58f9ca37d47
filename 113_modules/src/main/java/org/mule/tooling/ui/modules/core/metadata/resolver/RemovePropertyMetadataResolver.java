/*
 * Supplies the "propertyName" attribute and the OUTBOUND scope to the inherited
 * AbstractRemovePropertyMetadataResolver, which decides how these two values are used.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;

public class RemovePropertyMetadataResolver extends AbstractRemovePropertyMetadataResolver {

    public RemovePropertyMetadataResolver() {
    }

    @Override
    protected String getPropertyName() {
        return "propertyName";
    }

    @Override
    protected MetaDataPropertyScope getPropertyScope() {
        return MetaDataPropertyScope.OUTBOUND;
    }

}
