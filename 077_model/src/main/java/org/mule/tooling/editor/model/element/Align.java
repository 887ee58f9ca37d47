/*
 * Maps the XML values left and right to the constants LEFT and RIGTH.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum Align {
    @XmlEnumValue("left")
    LEFT,
    @XmlEnumValue("right")
    RIGTH,
}
