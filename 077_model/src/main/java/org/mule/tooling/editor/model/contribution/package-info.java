/**
 * Puts the contribution types in the same namespace setup: a default namespace with an empty
 * prefix, a second namespace on prefix mule, and namespace-qualified local elements.
 */
@XmlSchema(namespace = "http://www.garletia.org/schema/mule/tooling.attributes", xmlns = {@XmlNs(prefix = "", namespaceURI = "http://www.garletia.org/schema/mule/tooling.attributes"),
        @XmlNs(prefix = "mule", namespaceURI = "http://www.garletia.org/schema/mule/core")}, elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
