/**
 * Puts every JAXB-mapped element in this package, nested ones included, into one qualified XML
 * namespace.
 */
@XmlSchema(namespace = "http://www.garletia.com/tooling/project", elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.model.project;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
