/*
 * Enumerates the kinds of parameter rows the editors can create, each pairing an element id, a
 * schema namespace and a ParameterBuilder that makes the row's Parameter. Single-value kinds use
 * the key-value builder, the plural kinds use the script builder, and the two builder kinds use
 * the global-config builders. The static arrays group the kinds offered by different editors:
 * request builder, response builder, auth request and auth token request.
 */
package org.mule.tooling.rest.consumer.editor.builders;

public enum ParameterType
{
	/**
	 * BUILDER_REQUEST and BUILDER_RESPONSE share the id builder and the same namespace and differ
	 * only in their builder, so getId, toString and getStoreIdPrefix give the same result for
	 * both.
	 */
	QUERY_PARAM("query-param", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getKeyValueFactory()), QUERY_PARAMS(
			"query-params", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getScriptFactory()), URI_PARAM(
			"uri-param", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getKeyValueFactory()), URI_PARAMS(
			"uri-params", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getScriptFactory()), BUILDER_REQUEST(
			"builder", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getGlobalRequestBuilderFactory()), BUILDER_RESPONSE(
			"builder", "http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getGlobalResponseBuilderFactory()), CUSTOM_PARAM(
			"custom-parameter", "http://www.garletia.org/schema/mule/oauth2",
			ParameterBuilderFactory.getKeyValueFactory()), CUSTOM_PARAM_EXTRACTOR(
			"custom-parameter-extractor",
			"http://www.garletia.org/schema/mule/oauth2",
			ParameterBuilderFactory.getKeyValueFactory()), HEADER("header",
			"http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getKeyValueFactory()), HEADERS("headers",
			"http://www.garletia.org/schema/mule/http",
			ParameterBuilderFactory.getScriptFactory()),;

	/**
	 * The accessors return these arrays themselves, not copies, so a caller that writes into one
	 * changes it for every later caller.
	 */
	private static final ParameterType[] REQUEST_BUILDER_VALUES = new ParameterType[] {
			QUERY_PARAM, QUERY_PARAMS, URI_PARAM, URI_PARAMS, HEADER, HEADERS,
			BUILDER_REQUEST };
	private static final ParameterType[] RESPONSE_BUILDER_VALUES = new ParameterType[] {
			HEADER, HEADERS, BUILDER_RESPONSE };
	private static final ParameterType[] AUTH_REQUEST_PARAMS_VALUES = new ParameterType[] {
			CUSTOM_PARAM };
	private static final ParameterType[] AUTH_TOKEN_REQUEST_PARAMS_VALUES = new ParameterType[] { CUSTOM_PARAM_EXTRACTOR };

	private String _id;
	private String _namespace;
	/**
	 * One builder instance per constant, created once when the enum is initialized.
	 */
	private ParameterBuilder _factory;

	private ParameterType(String id, String namespace,
			ParameterBuilder factory) {
		this._factory = factory;
		this._id = id;
		this._namespace = namespace;
	}

	public static ParameterType[] requestBuilderValues() {
		return REQUEST_BUILDER_VALUES;
	}

	public static ParameterType[] authRequestParamsValues() {
		return AUTH_REQUEST_PARAMS_VALUES;
	}

	public static ParameterType[] authTokenRequestParamsValues() {
		return AUTH_TOKEN_REQUEST_PARAMS_VALUES;
	}

	public static ParameterType[] responseBuilderValues() {
		return RESPONSE_BUILDER_VALUES;
	}

	public String getId() {
		return this._id;
	}

	public String getNamespace() {
		return this._namespace;
	}

	public ParameterBuilder getFactory() {
		return this._factory;
	}

	public String getStoreIdPrefix() {
		return new StringBuilder().append('@').append(this._namespace)
				.append('/').append(this._id).append(';').toString();
	}

	@Override
	public String toString() {
		return getId();
	}
}
