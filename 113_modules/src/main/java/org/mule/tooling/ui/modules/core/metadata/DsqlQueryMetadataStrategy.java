/*
 * Fetches metadata for a node whose query attribute holds a DSQL query by handing off to a default
 * strategy built to override metadata. The attribute is "query" unless an auxiliary
 * "queryAttributeName" property names another. Without a handoff, a DataSense completion event is
 * fired and true is returned.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.SimpleDataSenseSuccessfulCompletionEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.query.QueryLanguage;

public class DsqlQueryMetadataStrategy extends AbstractMetadataStrategy {

	public static final String STRATEGY_ID = "dsql-metadata-strategy";
	
	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		IReadOnlyPropertyCollection newProperties = nodeWithNewProperties.getProperties();
		String attributeName = "query";
		IReadOnlyProperty auxiliaryAttributeNameProperty = PropertiesUtils.findAuxiliaryPropertyByName(newProperties, "queryAttributeName");
		if(auxiliaryAttributeNameProperty != null){
			attributeName = auxiliaryAttributeNameProperty.getValue();
		}
		IReadOnlyProperty queryProperty = PropertiesUtils.findPropertyByName(newProperties, attributeName);
		String query = queryProperty != null ? queryProperty.getValue() : null;
		if(query !=null){
			// A query without the DSQL prefix only logs a warning and then falls through to the
			// completion event.
			if(query.startsWith(QueryLanguage.DSQL.getPrefix())){
				String queryWithoutPrefix = query.substring(QueryLanguage.DSQL.getPrefix().length());
				// a non-empty query is always fetched; an empty one only when shouldGetMetadata says so.
				if(!StringUtils.isEmpty(queryWithoutPrefix.trim()) || shouldGetMetadata(oldProperties.asPropertyCollection(), nodeWithNewProperties)){
					// The true flag makes the delegate report that it overrides metadata. Its
					// result is returned directly, so the completion event below is not fired on
					// this path.
					return new DefaultMetadataStrategy(true).getMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration);
				}
			}else{
				MuleCorePlugin.logWarning("Dsql query does not start with dsql:");
			}
		}
		// Reached when there is no query, when the prefix is missing, or when the query is blank
		// and shouldGetMetadata declines; completion is signalled without a fetch.
		MuleCorePlugin.getEventBus().fireEvent(new SimpleDataSenseSuccessfulCompletionEvent(muleProject, nodeWithNewProperties));
		return true;
	}

	@Override
	public String getId() {
		return STRATEGY_ID;
	}
}
