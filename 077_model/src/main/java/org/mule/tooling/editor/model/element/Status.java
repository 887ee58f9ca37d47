/*
 * Maps the lowercase XML values enabled and disabled to the constants ENABLED and DISABLED.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum Status {
    @XmlEnumValue("enabled")
    ENABLED,
    @XmlEnumValue("disabled")
    DISABLED,
}
