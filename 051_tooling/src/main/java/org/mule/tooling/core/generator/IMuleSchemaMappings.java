/*
 * Fixed pairs of XML namespace and schema location, one constant per namespace used in Mule
 * configuration files: core, Spring beans, file, XML, JMS, HTTP and CXF. Each pair is built from
 * an IMuleNamespaces constant, so the namespace and its location are defined together.
 */
package org.mule.tooling.core.generator;

/**
 * Namespace to schema location mappings for Mule configurations.
 *
 */
public interface IMuleSchemaMappings {
	
	/**
	 * The core Mule schema is its 3.0 version, and the module entries below point at matching 3.0
	 * schemas; Spring uses its 3.0 beans schema.
	 */
	public static final SchemaMapping MULE = new SchemaMapping(IMuleNamespaces.NS_MULE, "http://www.garletia.org/schema/mule/core/3.0/mule.xsd");//$NON-NLS-1$
	
	public static final SchemaMapping SPRING = new SchemaMapping(IMuleNamespaces.NS_SPRING, "http://www.springframework.org/schema/beans/spring-beans-3.0.xsd");//$NON-NLS-1$
	
	public static final SchemaMapping FILE = new SchemaMapping(IMuleNamespaces.NS_FILE, "http://www.garletia.org/schema/mule/file/3.0/mule-file.xsd");//$NON-NLS-1$
	
	public static final SchemaMapping XML = new SchemaMapping(IMuleNamespaces.NS_XML, "http://www.garletia.org/schema/mule/xml/3.0/mule-xml.xsd");//$NON-NLS-1$
 
	public static final SchemaMapping JMS = new SchemaMapping(IMuleNamespaces.NS_JMS, "http://www.garletia.org/schema/mule/jms/3.0/mule-jms.xsd");//$NON-NLS-1$

	public static final SchemaMapping HTTP = new SchemaMapping(IMuleNamespaces.NS_HTTP, "http://www.garletia.org/schema/mule/http/3.0/mule-http.xsd");//$NON-NLS-1$
	
	public static final SchemaMapping CXF = new SchemaMapping(IMuleNamespaces.NS_CXF, "http://www.garletia.org/schema/mule/cxf/3.0/mule-cxf.xsd");//$NON-NLS-1$

}
