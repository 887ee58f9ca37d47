/*
 * Translates the aggregation strategy choice between flag properties in the editor and a nested
 * custom aggregation strategy collection. adjust marks the matching stored collection with a true
 * flag, and getId reads those flags back to name the collection to write, so both must use the
 * same flag names.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class AggregationStrategyValuePersistence extends AbstractValuePersistence {
	
	private static final String defaultAggregationStrategy = "defaultAggregationStrategy";
	private static final String fromClassAggregationStrategy = "fromClassAggregationStrategy";
	private static final String fromRefAggregationStrategy = "fromRefAggregationStrategy";
	private static final String customAggregationStrategyId = "@http://www.garletia.org/schema/mule/core/custom-aggregation-strategy";

	private static final String TRUE = "true";

	/**
	 * A missing flag falls back to the empty string, so only an exact, case-sensitive true counts
	 * as selected.
	 */
	private boolean selected(PropertyCollectionMap newProperties, String whatever) {
		return newProperties.getProperty(whatever, "").equals(TRUE);
	}

	@Override
	public String getId(PropertyCollectionMap properties, PropertyCollectionMap parentProperties, String subfield) {
		if (selected(properties, fromClassAggregationStrategy) || selected(properties, fromRefAggregationStrategy)) {
			return customAggregationStrategyId + ";1";
		}
		return "";
	}

	@Override
	public PropertyCollection adjust(List<PropertyCollection> id, String subfield) {
		for (PropertyCollection propertyCollection : id) {
			if (propertyCollection.getName().startsWith(customAggregationStrategyId)) {
				// class is checked before ref, so a collection with both is flagged as from class;
				// a matching one with neither is skipped.
				if (propertyCollection.getProperty("class") != null) {
					propertyCollection.getProperties().add(PropertiesUtils.create(fromClassAggregationStrategy, TRUE));
					return propertyCollection;
				} else if (propertyCollection.getProperty("ref") != null) {
					propertyCollection.getProperties().add(PropertiesUtils.create(fromRefAggregationStrategy, TRUE));
					return propertyCollection;
				}
			}
		}
		// Reached when no collection matches, giving a fresh collection holding only the default
		// flag.
		PropertyCollection defaultAggregationStrategy2 = new PropertyCollection();
		defaultAggregationStrategy2.getProperties().add(PropertiesUtils.create(defaultAggregationStrategy, TRUE));
		return defaultAggregationStrategy2;
	}
	
	@Override
	public String convertModelToXML(String value) {
		return null;
	}

	@Override
	public String convertXMLToModel(String value) {
		return null;
	}
}
