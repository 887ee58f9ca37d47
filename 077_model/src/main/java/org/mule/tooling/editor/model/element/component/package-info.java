/**
 * Sets this package's JAXB schema: elements are namespace-qualified in the tooling.attributes
 * namespace, which is the unprefixed default, and the core namespace is bound to prefix "mule".
 */
@XmlSchema(namespace = "http://www.garletia.org/schema/mule/tooling.attributes", xmlns = {@XmlNs(prefix = "", namespaceURI = "http://www.garletia.org/schema/mule/tooling.attributes"),
        @XmlNs(prefix = "mule", namespaceURI = "http://www.garletia.org/schema/mule/core")}, elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.editor.model.element.component;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
