/*
 * JAXB enumeration read and written by its constant names INPUT, OUTPUT, BOTH and AUTO.
 */
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum MetaDataKeyParamAffectsType {
    INPUT, OUTPUT, BOTH, AUTO;
}
