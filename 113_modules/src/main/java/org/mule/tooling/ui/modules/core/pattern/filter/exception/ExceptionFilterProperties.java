package org.mule.tooling.ui.modules.core.pattern.filter.exception;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterProperties;

/**
 * The properties of a 'exception-type-filter' element.
 * 
 */
public class ExceptionFilterProperties extends BaseFilterProperties {

	/**
	 * Key of the expected exception class in the property map. ExceptionModelGenerator writes
	 * under it and loadFrom reads it, so all must use this string.
	 */
	public static final String FILTER_EXCEPTION_EXPECTED_TYPE = "filter.exception.expected.type";
	
	// Expected exception class of the filter.
	private String expectedType;

	// Override.
	public void loadFrom(PropertyCollectionMap props) {
		
		// Load from the super.
		super.loadFrom(props);
		
		// Load this one.
		setExpectedType(props.getProperty(FILTER_EXCEPTION_EXPECTED_TYPE, ""));

	}

	// Override.
	public void saveTo(PropertyCollectionMap props) {
		
		// Save to the super.
		super.saveTo(props);
		
		// Save this one.
		props.addProperty(FILTER_EXCEPTION_EXPECTED_TYPE, getExpectedType());
		
	}

	/**
	 * After loadFrom, an absent key gives an empty string rather than null.
	 */
	public String getExpectedType() {
		return expectedType;
	}

	public void setExpectedType(String expectedType) {
		this.expectedType = expectedType;
	}
	
	
}
