package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

/**
 * A named field with an optional label, a type, nested attribute fields and an indented text form.
 */
public interface IDFLField {
    QName getName();
    Optional<String> getLabel();
    IDFLType getType();
    List<IDFLField> getAttributes();
    String textRepresentation(int indent);
}
