/*
 * Describes which inbound properties a message from an HTTP endpoint carries. The single override
 * first lets the parent resolver add its own inbound properties, then registers eleven more on the
 * given MetaData. Each entry pairs a name built from the shared "http." prefix with a type model
 * and a one-item array holding a readable description. Nine entries are plain strings, and the
 * query and URI parameter entries are maps of string keys to string values. No state is kept
 * between calls; all names and texts are static constants.
 */
package org.mule.tooling.rest.consumer.datasense;

import org.mule.common.metadata.DefaultParameterizedMapMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.metadata.resolver.EndpointNodeMetaDataResolver;

public class HTTPListenerMetadataResolver extends EndpointNodeMetaDataResolver {

    /**
     * Shared prefix for every property name below, built by concatenation: HTTP_PREFIX + "version"
     * gives "http.version". Changing it renames all eleven inbound properties at once.
     */
    private static final String HTTP_PREFIX = "http.";
    private static final String HTTP_VERSION_PROPERTY = HTTP_PREFIX + "version";
    private static final String HTTP_STATUS_PROPERTY = HTTP_PREFIX + "status";

    /**
     * These values are the keys under which addProperty registers each entry, so renaming one
     * changes the key that consumers of the metadata see.
     */
    private static final String HTTP_URI_PARAMS = HTTP_PREFIX + "uri.params";
    private static final String HTTP_QUERY_PARAMS = HTTP_PREFIX + "query.params";
    private static final String HTTP_QUERY_STRING = HTTP_PREFIX + "query.string";
    private static final String HTTP_METHOD_PROPERTY = HTTP_PREFIX + "method";
    private static final String HTTP_REQUEST_PATH_PROPERTY = HTTP_PREFIX + "request.path";
    private static final String HTTP_REQUESRT_URI = HTTP_PREFIX + "request.uri";
    private static final String HTTP_REMOTE_ADDRESS = HTTP_PREFIX + "remote.address";
    private static final String HTTP_LISTENER_PATH = HTTP_PREFIX + "listener.path";
    private static final String HTTP_SCHEME = HTTP_PREFIX + "scheme";

    //Http extensions Inbound properties descriptions
    private static final String HTTP_REQUEST_URI_DESCRIPTION = "HTTP request uri";
    /**
     * Description texts are tied to their properties only by the calls below, so a constant's name
     * need not match its property's name. For example, HTTP_REQUEST_METHOD_DESCRIPTION goes with
     * HTTP_METHOD_PROPERTY.
     */
    private static final String HTTP_REQUEST_PATH_DESCRIPTION = "HTTP request path part from the HTTP request uri";
    private static final String HTTP_REQUEST_METHOD_DESCRIPTION = "HTTP request method (GET, POST, PUT, etc)";
    private static final String HTTP_QUERY_STRING_DESCRIPTION = "HTTP query params from the http request uri";
    private static final String HTTP_VERSION_DESCRIPTION = "The HTTP-Version.";
    private static final String HTTP_STATUS_DESCRIPTION = "The status code associated with the latest response.";
    private static final String HTTP_URI_PARAMS_DESCRIPTION = "A Map containing all the uri parameters. It supports multiple values per key and both key and value are unescaped.";
    private static final String HTTP_QUERY_PARAMS_DESCRIPTION = "A Map containing all the query parameters. It supports multiple values per key and both key and value are unescaped.";
    private static final String HTTP_REMOTE_ADDRESS_DESCRIPTION = "The remote address.";
    private static final String HTTP_LISTENER_PATH_DESCRIPTION = "The listener path.";
    private static final String HTTP_SCHEME_DESCRIPTION = "The http scheme.";


    /**
     * Overrides the parent hook that fills the inbound properties of an endpoint's output
     * metadata; it changes metaData in place and returns nothing.
     */
    @Override
    protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {

    	// Runs first so the parent's inbound properties are in place before the HTTP-specific ones
    	// are appended; without this call only the eleven entries below would be added.
    	super.addOutputInboundProperties(metaData, muleProject);

        // Each call uses the INBOUND scope, a simple STRING model and a one-element field-property
        // array carrying the description. The same three-part pattern repeats for every
        // string-typed entry.
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_VERSION_PROPERTY,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_VERSION_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_STATUS_PROPERTY,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_STATUS_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_QUERY_STRING,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_QUERY_STRING_DESCRIPTION)});

        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_METHOD_PROPERTY,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_REQUEST_METHOD_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_REQUEST_PATH_PROPERTY,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_REQUEST_PATH_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_REQUESRT_URI,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_REQUEST_URI_DESCRIPTION)});

        // Query parameters use a parameterized map whose key model and value model are both simple
        // STRING types, so consumers see a string-to-string map rather than a single value.
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_QUERY_PARAMS,
                new DefaultParameterizedMapMetaDataModel(new DefaultSimpleMetaDataModel(
                        DataType.STRING), new DefaultSimpleMetaDataModel(DataType.STRING)),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_QUERY_PARAMS_DESCRIPTION)});
        // URI parameters use the same string-to-string map model as the query parameters.
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_URI_PARAMS,
                new DefaultParameterizedMapMetaDataModel(new DefaultSimpleMetaDataModel(
                        DataType.STRING), new DefaultSimpleMetaDataModel(DataType.STRING)),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_URI_PARAMS_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_REMOTE_ADDRESS,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_REMOTE_ADDRESS_DESCRIPTION)});
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_LISTENER_PATH,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_LISTENER_PATH_DESCRIPTION)});
        // Last of the eleven additions. Every name passed in this method is distinct, so no call
        // repeats a key used by another.
        metaData.addProperty(MetaDataPropertyScope.INBOUND, HTTP_SCHEME,
                new DefaultSimpleMetaDataModel(DataType.STRING),
                new MetaDataFieldProperty[]{new DescriptionMetaDataProperty(HTTP_SCHEME_DESCRIPTION)});
    }
}
