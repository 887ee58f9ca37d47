/*
 * Variant of the database editor strategy for dynamic statements: it keeps the inherited rules for
 * when to fetch metadata but swaps the fetch action for one that gets only static input and output
 * metadata, under its own strategy id.
 */
package org.mule.tooling.ui.modules.database.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.action.BaseGetMetadataOperation;
import org.mule.tooling.ui.modules.core.metadata.action.GetOnlyStaticInputOutputMetadata;

public class DynamicStatementMetadataStrategy extends DatabaseEditorMetadataStrategy {

    public static final String STRATEGY_ID = "new-database-dynamic-statement-metadata-strategy";

    protected BaseGetMetadataOperation getMetadataAction(MessageFlowNode nodeWithNewProperties,
                                                         IMuleProject muleProject,
                                                         MuleConfiguration muleConfiguration,
                                                         boolean force,
                                                         boolean showsInForeground) {
        // Passes overridesMetadata(), which the parent always returns as true.
        return new GetOnlyStaticInputOutputMetadata(muleProject, muleConfiguration, nodeWithNewProperties, overridesMetadata());
    }

    public String getId() {
        return STRATEGY_ID;
    }
}
