/*
 * Decides whether a database editor node needs fresh metadata after its properties change, by
 * comparing the query text and query template name held in the first nested property collection of
 * the old and the new properties. It widens the inherited decision to cover changes in those two
 * values, then withholds metadata unless at least one of them is present.
 */
package org.mule.tooling.ui.modules.database.metadata;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.AbstractMetadataStrategy;

public class DatabaseEditorMetadataStrategy extends AbstractMetadataStrategy {

    public static final String STRATEGY_ID = "new-database-metadata-strategy";

    /**
     * Returns the first nested collection wrapped read-only, or null when the parent is null or
     * has no nested collections; the property lookups below are handed that null as it is.
     */
    private IReadOnlyPropertyCollection getFirstChildPropertyCollection(PropertyCollection parent) {
        if (parent != null && CollectionUtils.isNotEmpty(parent.getPropertyCollections())) {
            return new ReadOnlyPropertyCollection(parent.getPropertyCollections().get(0));
        }
        return null;
    }

    protected boolean shouldGetMetadata(PropertyCollection oldProperties, MessageFlowNode nodeWithNewProperties) {
        // The inherited decision is only a starting point: a query change below can raise it to
        // true, and the final check can still turn a true result into false.
        boolean shouldGet = super.shouldGetMetadata(oldProperties, nodeWithNewProperties);
        PropertyCollection newProperties = nodeWithNewProperties.getProperties().toPropertyCollectionMap().asPropertyCollection();

        // Text and name are both read from the first child only, so any later nested collections
        // on either side are never compared.
        final String newQueryText = PropertiesUtils.getPropertyValue(getFirstChildPropertyCollection(newProperties), "text");
        final String oldQueryText = PropertiesUtils.getPropertyValue(getFirstChildPropertyCollection(oldProperties), "text");

        final String newQueryTemplateName = PropertiesUtils.getPropertyValue(getFirstChildPropertyCollection(newProperties), "name");
        final String oldQueryTemplateName = PropertiesUtils.getPropertyValue(getFirstChildPropertyCollection(oldProperties), "name");
        if (!shouldGet) {
            // A change counts only when the new value is non-blank, either blank to set or set to
            // a different value; old "select a" to new "select b" triggers, old "select a" to new
            // blank does not. The template name is checked only when the text did not trigger.
            if ((StringUtils.isNotBlank(newQueryText) && StringUtils.isBlank(oldQueryText))
                || (StringUtils.isNotBlank(newQueryText) && StringUtils.isNotBlank(oldQueryText) && !newQueryText
                    .equals(oldQueryText))) {
                shouldGet = true;
            } else if ((StringUtils.isNotBlank(newQueryTemplateName) && StringUtils.isBlank(oldQueryTemplateName))
                       || (StringUtils.isNotBlank(newQueryTemplateName) && StringUtils.isNotBlank(oldQueryTemplateName) && !newQueryTemplateName
                           .equals(oldQueryTemplateName))) {
                shouldGet = true;
            } else {
                shouldGet = false;
            }
        }

        // Even when a change is found or inherited, metadata is requested only if the node now has
        // query text or a template name; with both blank the result is false.
        if (shouldGet && (StringUtils.isNotBlank(newQueryText) || StringUtils.isNotBlank(newQueryTemplateName))) {
            return true;
        }

        return false;
    }

    @Override
    public String getId() {
        return STRATEGY_ID;
    }

    @Override
    public boolean overridesMetadata() {
        return true;
    }

}
