/*
 * Holds the string constants that the HTTP tooling editors share: MIME types, schema namespaces,
 * editor and property ids, and the ids of stored property collections. Most store ids are built as
 * STORE_PREFIX, then a namespace, then ";" and sometimes a fixed suffix. The value-persistence
 * classes in this package read the boolean option ids as flags on a group model. They also match
 * collection names against the store-id prefixes that end in ";". Two static helpers compare a
 * MIME type against the JSON and XML constants through CoreUtils.equalsAny.
 */
package org.mule.tooling.rest.consumer;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.core.utils.CoreUtils;

/**
 * Encapsulation of Http Mule Module constants
 */
public class HttpConstants {

    public static final String JSON_APP_MIME_TYPE = "application/json";
    public static final String XML_APP_MIME_TYPE = "application/xml";
    public static final String JSON_TEXT_MIME_TYPE = "text/json";
    public static final String XML_TEXT_MIME_TYPE = "text/xml";
    public static final String X_WWW_FORM_URLENCODED_MIME_TYPE = "application/x-www-form-urlencoded";
    public static final String FORM_DATA_MIME_TYPE = "multipart/form-data";
    
    /**
     * Every namespace-based store id in this class starts with this marker, so changing it changes
     * all of them and every prefix match made against stored collection names.
     */
    public static final String STORE_PREFIX = "@";
    public static final String AUXILIARY_PROPERTY_PREFIX = "auxiliary;";

    // Namespaces
    public static final String HTTP_NAMESPACE = "http://www.garletia.org/schema/mule/http";
    /**
     * Each sub-namespace appends a path segment to HTTP_NAMESPACE, so these values change together
     * with it.
     */
    public static final String HTTP_ENDPOINT_NAMESPACE = HTTP_NAMESPACE + "/listener-request";
    public static final String HTTP_ENDPOINT_CONFIG_NAMESPACE = HTTP_NAMESPACE + "/request-config";
    public static final String BUILDER_NAMESPACE = HTTP_NAMESPACE + "/builder";
    public static final String REQUEST_BUILDER_NAMESPACE = HTTP_NAMESPACE + "/request-builder";
    public static final String RESPONSE_BUILDER_NAMESPACE = HTTP_NAMESPACE + "/response-builder";
    public static final String API_CONFIGURATION_NAMESPACE =  HTTP_NAMESPACE + "/raml-api-configuration";
    /**
     * Built as "@" + HTTP_NAMESPACE + "/raml-api-configuration" + ";0", a complete id with a fixed
     * suffix rather than a prefix.
     */
    public static final String API_CONFIGURATION_STORE_ID = STORE_PREFIX + API_CONFIGURATION_NAMESPACE + ";0";
    
    public static final String RAML_LOCATION_EDITOR_ID = "raml-api-configuration";
    public static final String RAML_LOCATION_PROPERTY_ID = "location";
    
    public static final String HTTP_GENERAL_GROUP_ID = "General";

    public static final String REQUEST_CONFIG_REF_SAVE_AS = "config-ref";
    public static final String REQUEST_CONFIG_ID = "config-ref-outbound";

    public static final String HOST_GLOBAL_PROPERTY_ID = "host";
    public static final String PORT_GLOBAL_PROPERTY_ID = "port";

    /**
     * These have the same values as HOST_GLOBAL_PROPERTY_ID and PORT_GLOBAL_PROPERTY_ID, so a
     * comparison of the strings cannot tell the global and local keys apart.
     */
    public static final String HOST_PROPERTY_ID = "host";
    public static final String PORT_PROPERTY_ID = "port";
    public static final String BASE_PATH_GLOBAL_PROPERTY_ID = "basePath";
    /**
     * The outbound and inbound path ids differ only in their suffix, which keeps the request and
     * listener paths under separate keys.
     */
    public static final String REQUEST_PATH_PROPERTY_ID = "path-outbound";
    public static final String LISTENER_PATH_PROPERTY_ID = "path-inbound";
    public static final String METHOD_PROPERTY_ID = "method";

    // Authentication
    public static final String DIGEST_NAMESPACE = HTTP_NAMESPACE + "/digest-authentication";
    public static final String BASIC_AUTH_NAMESPACE = HTTP_NAMESPACE + "/basic-authentication";
    public static final String NTLM_NAMESPACE = HTTP_NAMESPACE + "/ntlm-authentication";
    public static final String OAUTH_NAMESPACE = "http://www.garletia.org/schema/mule/oauth2";
    public static final String OAUTH_AUTHORIZATION_CODE_GRANT_TYPE_NAMESPACE = OAUTH_NAMESPACE + "/authorization-code-grant-type";
    public static final String OAUTH_CLIENT_CREDENTIALS_GRANT_TYPE_NAMESPACE = OAUTH_NAMESPACE + "/client-credentials-grant-type";

    // TLS Context
    public static final String TLS_NAMESPACE = "http://www.garletia.org/schema/mule/tls";
    public static final String TLS_NAMESPACE_CONTEXT = TLS_NAMESPACE + "/context";
    /**
     * The trailing ";" makes this a prefix: TlsValuePersistence.adjust accepts any collection name
     * that starts with it, whatever follows the separator.
     */
    public static final String TLS_STORE_ID_PREFIX = STORE_PREFIX + TLS_NAMESPACE_CONTEXT + ";" ;
    public static final String TLS_STORE_FOR_HTTP_LISTENER_ID_PREFIX = STORE_PREFIX + TLS_NAMESPACE + "/context-for-http-listener" + ";" ;
    public static final String TLS_REFERENCE_PROPERTY_ID = "tlsContext-ref";
    /**
     * TlsValuePersistence reads the nested and include-nothing values below as boolean properties
     * of the group model; a group with only the reference flag set produces no store id there.
     */
    public static final String TLS_REFERENCE_BE_ID = "reference";
    public static final String TLS_NESTED_BE_ID = "nested";
    public static final String TLS_NONE_BE_ID = "include-nothing";
    public static final String TLS_REVOCATION_CHECK = "revocation-check";
    
    /**
     * KeyStoreValuePersistence and TrustStoreValuePersistence read these flags with a default of
     * false; the "not use" flag is checked first.
     */
    public static final String NON_KEY_STORE_ID ="notUseKeyStore";
    public static final String USE_KEY_STORE_ID ="useKeyStore";
    public static final String NON_TRUST_STORE_ID ="notUseTrustStore";
    public static final String USE_TRUST_STORE_ID ="useTrustStore";
    
    /**
     * Because the ";" comes right after "key-store-config", KEY_STORE_ID does not prefix-match
     * names built from KEY_STORE_FOR_HTTP_LISTENER_ID, so the key-store persistence checks both
     * prefixes separately.
     */
    public static final String TRUST_STORE_ID = STORE_PREFIX + TLS_NAMESPACE +"/trust-store-config;";
    public static final String KEY_STORE_ID = STORE_PREFIX + TLS_NAMESPACE + "/key-store-config;";
    public static final String KEY_STORE_FOR_HTTP_LISTENER_ID = STORE_PREFIX + TLS_NAMESPACE + "/key-store-config-for-http-listener;";
    public static final String REVOCATION_CHECK_ID = STORE_PREFIX + TLS_NAMESPACE + "/revocation-check;";
    
    /**
     * Unlike the ";"-terminated prefixes above, these three carry a fixed suffix and name single,
     * complete ids.
     */
    public static final String STANDARD_ID  = STORE_PREFIX + TLS_NAMESPACE + "/standard-revocation-check;1";
    public static final String FILE_ID  =  STORE_PREFIX + TLS_NAMESPACE + "/crl-file;1";
    public static final String OCSP_ID  =  STORE_PREFIX + TLS_NAMESPACE + "/custom-ocsp-responder;1";
    
    // Special Edit Types
    public static final String TLS_CONTEXT   = "tls:context";
    public static final String TLS_RECOVATION_CHECK   = "tls:revocation-check";
    public static final String TLS_TRUST_STORE = "tls:trust-store";
    public static final String TLS_KEY_STORE   = "tls:key-store";
    public static final String TLS_TRUST_STORE_ALGORITHM   = "algorithm";
    
    // Proxy
    public static final String PROXY_NAMESPACE  = HTTP_NAMESPACE + "/proxy";
    public static final String NTLM_PROXY_NAMESPACE  = HTTP_NAMESPACE + "/ntlm-proxy";
    public static final String NESTED_PROXY_STORE_ID_PREFIX = STORE_PREFIX + PROXY_NAMESPACE + ";";
    public static final String NESTED_NTLM_PROXY_STORE_ID_PREFIX = STORE_PREFIX + NTLM_PROXY_NAMESPACE + ";";
    public static final String PROXY_REFERENCE_PROPERTY_ID = "proxy-ref";
    /**
     * The reference and nested values match the TLS ones, but the "none" value differs from
     * TLS_NONE_BE_ID ("include-nothing"), so the two option sets cannot share one "none" check.
     */
    public static final String PROXY_REFERENCE_BE_ID = "reference";
    public static final String PROXY_NESTED_BE_ID = "nested";
    public static final String PROXY_NONE_BE_ID = "none";

    // Worker threading profile
    public static final String WTP_STORE_ID_PREFIX= STORE_PREFIX + "http://www.garletia.org/schema/mule/http/worker-threading-profile;";
    
    // Direct threading profile
    public static final String DIRECT_STORE_ID_PREFIX =  STORE_PREFIX + HTTP_NAMESPACE + "/direct-threading-profile;";
    
    // Socket definition
    public static final String NESTED_SOCKET_PROPERTIES_ID = STORE_PREFIX + "http://www.garletia.org/schema/mule/tcp/nested-socket-properties;";
    public static final String SOCKET_CLIENT_REFERENCE_PROPERTY_ID ="clientSocketProperties-ref";
    public static final String SOCKET_REFERENCE_BE_ID = "socket-reference";
    public static final String SOCKET_NESTED_BE_ID = "nested-socket";
    public static final String SOCKET_NONE_BE_ID ="socket-include-nothing";

    public static final String NTLM_AUTHENTICATION_RAML_DEFINITION = "NTLM Authentication";
    
    /**
     * Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException. The field is not final and can be reassigned. Only the listed
     * spellings are present: "raml" and "RAML" are listed, but "Raml" is not, so a case-sensitive
     * contains check rejects it.
     */
    public static List<String> RAML_VALID_EXTENSIONS = Arrays.asList("yaml", "yml", "raml", "RAML", "YAML", "YML") ;

    
    // HTTP Configuration constants 
    
    // Success status codes
    public static final String SUCCESS_STATUS_CODE_NAMESPACE= HTTP_NAMESPACE+"/success-status-code-validator";
    /**
     * Like the other store prefixes, these end in ";" so that names carrying any suffix after the
     * namespace share the prefix.
     */
    public static final String SUCCESS_STORE_PREFIX = STORE_PREFIX + SUCCESS_STATUS_CODE_NAMESPACE+";";
    
    // Error status codes
    public static final String ERROR_STATUS_CODE_NAMESPACE=HTTP_NAMESPACE+"/failure-status-code-validator";
    public static final String ERROR_STORE_PREFIX = STORE_PREFIX+ERROR_STATUS_CODE_NAMESPACE+";";
    
    
    /**
     * Returns true if the given mime type is equal to application/json or text/json.
     *
     * @param mimeType The mime-type to test.
     * @return true if the given mime type is equal to application/json or text/json.
     */
    public static boolean isJsonMimeType(String mimeType) {
        // Only the two JSON constants are passed, so accepting another JSON type means adding it
        // to this argument list.
        return CoreUtils.equalsAny(mimeType, JSON_APP_MIME_TYPE, JSON_TEXT_MIME_TYPE);
    }

    /**
     * Returns true if the given mime type is equal to application/xml or text/xml.
     *
     * @param mimeType The mime-type to test.
     * @return true if the given mime type is equal to application/xml or text/xml.
     */
    public static boolean isXmlMimeType(String mimeType) {
        // Tests against the two XML constants in the same way as isJsonMimeType.
        return CoreUtils.equalsAny(mimeType, XML_APP_MIME_TYPE, XML_TEXT_MIME_TYPE);
    }

}
