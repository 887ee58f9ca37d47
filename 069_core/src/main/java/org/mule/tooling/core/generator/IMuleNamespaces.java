/*
 * Declares shared dom4j Namespace constants, each binding a prefix to a schema URI, so code that
 * writes or reads configuration XML can refer to the same prefix and URI pairs.
 */
package org.mule.tooling.core.generator;

import org.dom4j.Namespace;

public interface IMuleNamespaces {

  /**
   * Standard namespaces.
   */
  Namespace NS_SCHEMA = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance");

  /**
   * NS_MULE and NS_CORE name the same URI: NS_MULE uses the empty prefix so its elements go in the
   * default namespace, while NS_CORE binds that URI to the explicit "core" prefix.
   */
  Namespace NS_MULE = Namespace.get("", "http://www.garletia.org/schema/mule/core");

  Namespace NS_MULE_DOC = Namespace.get("doc", "http://www.garletia.org/schema/mule/documentation");

  Namespace NS_CXF = Namespace.get("cxf", "http://www.garletia.org/schema/mule/cxf");

  Namespace NS_SPRING = Namespace.get("spring", "http://www.springframework.org/schema/beans");

  Namespace NS_CORE = Namespace.get("core", "http://www.garletia.org/schema/mule/core");

  Namespace NS_DOMAIN = Namespace.get("domain", "http://www.garletia.org/schema/mule/ee/domain");

  Namespace NS_TRACKINGEE = Namespace.get("tracking", "http://www.garletia.org/schema/mule/ee/tracking");

}
