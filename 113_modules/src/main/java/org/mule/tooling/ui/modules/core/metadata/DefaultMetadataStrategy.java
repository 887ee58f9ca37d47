/*
 * Metadata strategy that starts from the base class's change check but also fetches whenever a
 * type is selected or no type property exists. It can be built to report that it overrides
 * metadata.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class DefaultMetadataStrategy extends AbstractMetadataStrategy {

	public static final String STRATEGY_ID = "default-metadata-strategy";
	
	/**
	 * Fixed at construction; the no-argument constructor sets it to false.
	 */
	private boolean overridesMetadata;

	public DefaultMetadataStrategy(boolean overridesMetadata) {
		this.overridesMetadata = overridesMetadata;
	}
	
	public DefaultMetadataStrategy() {
		this(false);
	}
	
	@Override
	protected boolean shouldGetMetadata(PropertyCollection oldProperties, MessageFlowNode nodeWithNewProperties) {
		boolean shouldGet = super.shouldGetMetadata(oldProperties, nodeWithNewProperties);
		IReadOnlyPropertyCollection newProperties = nodeWithNewProperties.getProperties();
		String typeChooserName = MetadataHelpers.getTypeAttributeName(nodeWithNewProperties);
		IReadOnlyProperty typeProperty = PropertiesUtils.findPropertyByName(newProperties, typeChooserName);
		// Fetching is skipped only if all three hold: the base check returned false, the type
		// property exists, and it is empty. For example, a base result of false with the type
		// property absent still returns true.
		if (!shouldGet && typeProperty != null && PropertiesUtils.isEmptyProperty(typeProperty)) {
			// nothing changed and no type is selected
			return false;
		}
		return true;
	}
	
	@Override
	public String getId() {
		return STRATEGY_ID;
	}
	
	@Override
	public boolean overridesMetadata() {
		return overridesMetadata;
	}
	
	
}
