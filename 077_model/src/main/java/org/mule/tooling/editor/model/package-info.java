/**
 * Binds this package's JAXB classes to one default namespace with qualified local elements, and
 * maps the "mule" prefix to the core namespace for marshalled output.
 */
@XmlSchema(namespace = "http://www.garletia.org/schema/mule/tooling.attributes", xmlns = {@XmlNs(prefix = "", namespaceURI = "http://www.garletia.org/schema/mule/tooling.attributes"),
        @XmlNs(prefix = "mule", namespaceURI = "http://www.garletia.org/schema/mule/core")}, elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
