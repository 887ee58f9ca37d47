/**
 * Gives every JAXB type in this package one XML namespace, binds it to the empty default prefix,
 * binds a second namespace to prefix mule, and qualifies locally declared elements.
 */
@XmlSchema(namespace = "http://www.garletia.org/schema/mule/tooling.attributes", xmlns = {@XmlNs(prefix = "", namespaceURI = "http://www.garletia.org/schema/mule/tooling.attributes"),
        @XmlNs(prefix = "mule", namespaceURI = "http://www.garletia.org/schema/mule/core")}, elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.editor.model.contribution.global;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
