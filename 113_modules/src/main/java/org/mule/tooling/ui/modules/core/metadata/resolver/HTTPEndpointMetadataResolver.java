/*
 * Extends the generic endpoint resolver to describe the inbound properties an HTTP endpoint puts
 * on the message it emits. The single override lets the superclass add its inbound properties
 * first. It then adds HTTP-specific entries to the same MetaData, each with a data type and a
 * readable description. One entry depends on the project's runtime version, and the rest are added
 * unconditionally. Public constants expose several of the property keys.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.MuleVersion;
import org.mule.common.metadata.DefaultParameterizedMapMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;

public class HTTPEndpointMetadataResolver extends EndpointNodeMetaDataResolver {

	// HTTP event property names
	public static final String HTTP_HEADERS = "http.headers";
	/**
	 * Inbound property keys used for entries added below; the http.context.uri key is held in
	 * HTTP_CONTEXT_URL.
	 */
	public static final String HTTP_QUERY_PARAMS = "http.query.params";
	public static final String HTTP_METHOD = "http.method";
	public static final String HTTP_CONTEXT_URL = "http.context.uri";
	public static final String HTTP_CONTEXT_PATH = "http.context.path";

	/**
	 * Description texts for the http.context.uri and http.context.path entries.
	 */
	private static final String CONTEXT_URL_DESCRIPTION = "The context URI of the endpoint being accessed, it corresponds to the address of the endpoint.";
	private static final String CONTEXT_PATH_DESCRIPTION = "The context path of the endpoint being accessed. This is the path that the HTTP endpoint is listening on.";

	/**
	 * Inbound property keys that have no public constant.
	 */
	private static final String MULE_REMOTE_CLIENT_ADDRESS = "MULE_REMOTE_CLIENT_ADDRESS";

	private static final String MULE_PROXY_ADDRESS = "MULE_PROXY_ADDRESS";

	@Override
	protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {
		// Superclass properties are added first, so the HTTP entries follow them on the same
		// MetaData.
		super.addOutputInboundProperties(metaData, muleProject);

		MuleVersion runtimeVersion = getRuntimeVersion(muleProject);
		// An unknown runtime version (null) leaves out the proxy-address entry entirely. Otherwise
		// it is added only from 3.6.0 upward, so a 3.5.x runtime skips it and 3.6.0 includes it.
		if (runtimeVersion != null) {
			if (runtimeVersion.atLeast("3.6.0")) {
				metaData.addProperty(MetaDataPropertyScope.INBOUND, MULE_PROXY_ADDRESS, new DefaultSimpleMetaDataModel(DataType.STRING),
						new DescriptionMetaDataProperty("Only present if the header X-Forwarded-For is passed with the request. "
								+ "Will contain the address of the right-most proxy passed in X-Forwarded-For or the connection remote address if the proxy wasn't specified."));
			}
		}

		metaData.addProperty(MetaDataPropertyScope.INBOUND, MULE_REMOTE_CLIENT_ADDRESS, new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty(
						"The remote address of the requestor. For HTTP requests, it will take into consideration if the header X-Forwarded-For is present in the request or not."));

		// MULE_REMOTE_CLIENT_ADDRESS is added a second time with a longer description; which entry
		// remains is decided by addProperty.
		metaData.addProperty(MetaDataPropertyScope.INBOUND, MULE_REMOTE_CLIENT_ADDRESS, new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty("The remote address of the requestor. For HTTP requests, it will take into consideration if the header X-Forwarded-For is present in the request or not. "
						+ "In case it is, this method will also set the MULE_PROXY_ADDRESS property. "
						+ "If a proxy address is not passed in X-Forwarded-For, the connection address will be set as MULE_PROXY_ADDRESS."));

		metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_CONTEXT_PATH, new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty(CONTEXT_PATH_DESCRIPTION));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_CONTEXT_URL, new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty(CONTEXT_URL_DESCRIPTION));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_METHOD, new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("The name of the HTTP method as used in the HTTP request line."));
		// Query parameters are typed as a map from string keys to string values.
		metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_QUERY_PARAMS,
				new DefaultParameterizedMapMetaDataModel(new DefaultSimpleMetaDataModel(DataType.STRING), new DefaultSimpleMetaDataModel(DataType.STRING)),
				new DescriptionMetaDataProperty("A Map containing all the query parameters. It supports multiple values per key and both key and value are unescaped."));

		// The remaining keys from here on are written as literals rather than constants.
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.query.string", new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("The query string of the URL."));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.relative.path", new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty("The relative path of the URI being accessed in relation to the context path."));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.request", new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("The path and query portions of the URL being accessed."));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.request.path", new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty("The path the URL being accessed. It does not include the query portion."));

		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.version", new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("The HTTP-Version."));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.status", new DefaultSimpleMetaDataModel(DataType.STRING),
				new DescriptionMetaDataProperty("The status code associated with the latest response."));
		// The literal "http.headers" equals HTTP_HEADERS. Headers are typed as a string-to-string
		// map, like the query parameters.
		metaData.addProperty(MetaDataPropertyScope.INBOUND, "http.headers", new DefaultParameterizedMapMetaDataModel(new DefaultSimpleMetaDataModel(DataType.STRING),
				new DefaultSimpleMetaDataModel(DataType.STRING)), new DescriptionMetaDataProperty("A Map containing all the HTTP headers."));
	}

}
