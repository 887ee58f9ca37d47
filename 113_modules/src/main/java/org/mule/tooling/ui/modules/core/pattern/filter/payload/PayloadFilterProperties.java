/*
 * Holds the payload filter's expected type on top of the base filter properties and copies it to
 * and from a PropertyCollectionMap under the key FILTER_PAYLOAD_EXPECTED_TYPE.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

public class PayloadFilterProperties extends BaseFilterProperties {

	public static final String FILTER_PAYLOAD_EXPECTED_TYPE = "filter.payload.expected.type";

	private String expectedType;

	@Override
	public void loadFrom(PropertyCollectionMap props) {
		super.loadFrom(props);

		// A map without the key yields an empty string rather than null.
		setExpectedType(props.getProperty(FILTER_PAYLOAD_EXPECTED_TYPE, ""));
	}

	@Override
	public void saveTo(PropertyCollectionMap props) {
		super.saveTo(props);

		props.addProperty(FILTER_PAYLOAD_EXPECTED_TYPE, getExpectedType());
	}

	public String getExpectedType() {
		return expectedType;
	}

	public void setExpectedType(String expectedType) {
		this.expectedType = expectedType;
	}
}
