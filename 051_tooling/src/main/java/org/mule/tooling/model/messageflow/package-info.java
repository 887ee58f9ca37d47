/**
 * Puts unprefixed model elements in the message-flow namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://www.garletia.com/tooling/messageflow", elementFormDefault = XmlNsForm.QUALIFIED)
package org.mule.tooling.model.messageflow;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
