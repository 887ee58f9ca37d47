/*
 * String keys shared by the web service consumer tooling: ids of properties on a consumer global
 * element (WSDL location, service, port, address, operation, config reference), names of
 * WS-Security token and timestamp properties, watermark ids for the security sections, and ids for
 * the address-type choices. ReloadWsdlMetadataHandler reads the location, service and port
 * properties by these keys. RetrieveWsdlMetadataRunnable reads the operation property the same
 * way. Lookups match by exact string, so changing a value changes which property is found.
 */
package org.mule.tooling.webservice.consumer;

/**
 * Final and made up only of static final String fields, so the values are compile-time constants
 * and are inlined wherever they are used.
 */
public final class WSCConstants {

	/**
	 * Read by ReloadWsdlMetadataHandler.getWsdlLocation; a missing or blank value makes a metadata
	 * refresh do nothing at all.
	 */
	public static final String LOCATION_PROPERTY_ID = "wsdlLocation";
	/**
	 * Both this service key and the port key below must resolve to non-blank values before
	 * ReloadWsdlMetadataHandler will rebuild any metadata.
	 */
	public static final String SERVICE_PROPERTY_ID = "service";
	public static final String PORT_PROPERTY_ID = "port";
	public static final String SERVICE_ADDRESS_PROPERTY_ID = "serviceAddress";
	
	
	public static final String GLOBAL_REF_PROPERTY_ID = "config-ref";
	/**
	 * Key that RetrieveWsdlMetadataRunnable.getOperationName passes to
	 * PropertyCollection.getProperty.
	 */
	public static final String OPERATION_PROPERTY_ID = "operation";
	public static final String METADATA_CONNECTOR_ID = "webservices";

	// DATA SENSE WS SECURITY TIMESTAMP WSS
	public static final String TIMESTAMP_EXPIRES_PROPERTY_NAME = "expires";
	/**
	 * Watermark ids, unlike the plain property names, begin with "@".
	 */
	public static final String TIMESTAMP_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-timestamp";
	// DATA SENSE WS SECURITY USERNAME TOKEN WSS
	public static final String USER_TOKEN_PASSWORD_PROPERTY_NAME = "password";
	public static final String USER_TOKEN_PASSWORD_TYPE_PROPERTY_NAME = "passwordType";
	public static final String USER_TOKEN_USERNAME_PROPERTY_NAME = "username";
	public static final String USER_TOKEN_ADD_CREATED_PROPERTY_NAME = "addCreated";
	public static final String USER_TOKEN_ADD_NONCE_PROPERTY_NAME = "addNonce";
	public static final String USER_TOKEN_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-username-token";
	public static final String SECURITY_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/security";

	// Address Type
	public static final String NO_REF_BOOLEAN_ID = "no-ref";
	public static final String TRANSPORT_REF_BOOLEAN_ID = "transport-ref";
	public static final String HTTP_REF_BOOLEAN_ID = "http-ref";
	
	// Http configuration
	public static final String HTTP_REFERENCE_PROPERTY_ID = "connectorConfig";
	
	// Transport connector governance
	public static final String CONNECTOR_REFERENCE_PROPERTY_ID = "connector-ref";
	
	// Signature properties
	public static final String SIGNATURE_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-sign";
	public static final String TLS_CONTEXT_REFERENCE_PROPERTY_ID = "tlsContext-ref";
	public static final String ALIAS_PROPERTY_ID = "alias";

	// Verify signature properties
	public static final String VERIFY_SIGNATURE_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-verify-signature";

	// Encrypt properties
	public static final String ENCRYPT_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-encrypt";

	// Decrypt properties
	public static final String DECRYPT_WATERMARK_ID = "@http://www.garletia.org/schema/mule/ws/wss-decrypt";

	public static final String CONSUMER_CONFIG = "consumer-config";

}
