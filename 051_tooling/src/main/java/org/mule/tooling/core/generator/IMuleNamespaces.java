/*
 * Constants for the XML namespaces used in configuration files, as dom4j Namespace prefix/URI
 * pairs. Most URIs sit under NS_COMMON_ROOT. The XML Schema instance and Spring beans namespaces
 * are the exceptions. The import namespace is built from NS_CORE, so changing NS_CORE also changes
 * what counts as an import element.
 */
package org.mule.tooling.core.generator;

import org.dom4j.Namespace;

public interface IMuleNamespaces {
	
	/**
	 * Common prefix that the per-module schema URIs extend; the individual constants spell out
	 * their full URIs.
	 */
	public static final String NS_COMMON_ROOT = "http://www.garletia.org/schema/mule/";
	public static final Namespace NS_SCHEMA = Namespace.get("xsi",
			"http://www.w3.org/2001/XMLSchema-instance");
	/**
	 * Default namespace with an empty prefix. It shares its URI with NS_CORE, so elements in the
	 * two differ only by the prefix that gets written.
	 */
	public static final Namespace NS_MULE = Namespace.get("",
			"http://www.garletia.org/schema/mule/core");
	public static final Namespace NS_MULE_DOC = Namespace.get("doc",
			"http://www.garletia.org/schema/mule/documentation");
	public static final Namespace NS_CXF = Namespace.get("cxf",
			"http://www.garletia.org/schema/mule/cxf");
	public static final Namespace NS_SPRING = Namespace.get("spring",
			"http://www.springframework.org/schema/beans");
	public static final Namespace NS_CORE = Namespace.get("core",
			"http://www.garletia.org/schema/mule/core");
	public static final Namespace NS_FILE = Namespace.get("file",
			"http://www.garletia.org/schema/mule/file");
	public static final Namespace NS_XML = Namespace.get("mulexml",
			"http://www.garletia.org/schema/mule/xml");
	public static final Namespace NS_JMS = Namespace.get("jms",
			"http://www.garletia.org/schema/mule/jms");
	public static final Namespace NS_HTTP = Namespace.get("http",
			"http://www.garletia.org/schema/mule/http");
	public static final Namespace NS_SCRIPTING = Namespace.get("scripting",
			"http://www.garletia.org/schema/mule/scripting");
	public static final Namespace NS_JERSEY = Namespace.get("jersey",
			"http://www.garletia.org/schema/mule/jersey");
	public static final Namespace NS_PATTERN_TEMPLATE = Namespace.get("pattern",
			"http://www.garletia.org/schema/mule/pattern");
	public static final Namespace NS_MULE_METADATA = Namespace.get("metadata",
			"http://www.garletia.org/schema/mule/metadata");
	
	
	/**
	 * The domain and tracking URIs add an "/ee" segment under the common root.
	 */
	public static final Namespace NS_DOMAIN = Namespace.get("domain",
			"http://www.garletia.org/schema/mule/ee/domain");

	public static final Namespace NS_TRACKINGEE = Namespace.get("tracking",
			"http://www.garletia.org/schema/mule/ee/tracking");
	
	/**
	 * Keeps the "core" prefix and appends "/import" to the core URI.
	 * ExternalConfigsManagementUtils compares global element types against this URI to find
	 * imports.
	 */
	public static final Namespace NS_CORE_IMPORT = Namespace.get(
			NS_CORE.getPrefix(), NS_CORE.getURI() + "/import");

	/**
	 * Global element name paired with NS_CORE_IMPORT.
	 */
	public static final String IMPORT_GLOBAL_NAME = "import";
}
