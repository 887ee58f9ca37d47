/*
 * Holds the string ids that identify the transform element and its nested elements in the message
 * flow model. It also holds the property and element names read from them. Every definition id is
 * one shared base URL followed by an element name.
 */
package org.mule.tooling.ui.dfl.contribution;

public final class DFLContributionConstants {
	private DFLContributionConstants() {
	}

	public static final String DFL_PREFIX = "ee";
	/**
	 * The base already contains DFL_PREFIX, so changing the prefix moves every id built from this
	 * URL. For example, DFL_DEFINITION_ID is this base followed by transform.
	 */
	public static final String DFL_CONTRIBUTION_URL = "http://www.garletia.org/schema/mule/" + DFL_PREFIX + "/core/";

	public static final String DFL_DEFINITION_ID = DFL_CONTRIBUTION_URL + "transform";
	public static final String MESSAGE_DEFINITION_ID = DFL_CONTRIBUTION_URL + "message";
	public static final String VARIABLES_DEFINITION_ID = DFL_CONTRIBUTION_URL + "variables";
	public static final String SET_PAYLOAD_DEFINITION_ID = DFL_CONTRIBUTION_URL + "set-payload";
	public static final String SET_ATTRIBUTES_DEFINITION_ID = DFL_CONTRIBUTION_URL + "set-attributes";
	public static final String SET_VARIABLE_DEFINITION_ID = DFL_CONTRIBUTION_URL + "set-variable";

	public static final String NAME_PROPERTY = "name";
	public static final String VALUE_PROPERTY = "value";
	public static final String SCRIPT_PROPERTY = "text";
	public static final String RESOURCE_PROPERTY = "resource";
	public static final String MIME_TYPE_PROPERTY = "mimeType";
	public static final String VARIABLE_NAME_PROPERTY = "variableName";
	/**
	 * Unlike the other property names, this one carries a namespace prefix before the colon.
	 */
	public static final String PROPERTY_DOC_SAMPLE_PROPERTY = "doc:sample";
	public static final String INPUT_PAYLOAD_ELEMENT = "input-payload";
	public static final String INPUT_ATTRIBUTES_ELEMENT = "input-attributes";
	public static final String INPUT_VARIABLE_ELEMENT = "input-variable";
	/**
	 * Each full input id joins the base URL to the matching short element name above, so the short
	 * and full forms cannot drift apart.
	 */
	public static final String INPUT_PAYLOAD = DFL_CONTRIBUTION_URL + INPUT_PAYLOAD_ELEMENT;
	public static final String INPUT_ATTRIBUTES = DFL_CONTRIBUTION_URL + INPUT_ATTRIBUTES_ELEMENT;
	public static final String INPUT_VARIABLE = DFL_CONTRIBUTION_URL + INPUT_VARIABLE_ELEMENT;

}
