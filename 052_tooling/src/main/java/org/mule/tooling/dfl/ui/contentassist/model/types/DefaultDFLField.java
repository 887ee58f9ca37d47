/*
 * Holds one named, typed field of the content-assist type model, with optional nested attribute
 * fields and an optional display label. The shorter constructors fill in an empty attribute list
 * and an empty label, and every one of them ends in the four-argument constructor.
 * textRepresentation indents the field name and hands the rest of the rendering to the field's
 * type.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLField;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public class DefaultDFLField implements IDFLField {
    private QName name;
    private IDFLType type;
    private List<IDFLField> attributes;
    private Optional<String> label;

    public DefaultDFLField(QName name, IDFLType type) {
        this(name, type, Collections.emptyList());
    }

    public DefaultDFLField(QName name, IDFLType type, List<IDFLField> attributes) {
        this(name, type, attributes, Optional.empty());
    }

    public DefaultDFLField(QName name, IDFLType type, List<IDFLField> attributes, String label) {
        // A null label becomes Optional.empty() here, so getLabel returns an empty Optional rather
        // than null.
        this(name, type, attributes, Optional.ofNullable(label));
    }

    public DefaultDFLField(QName name, IDFLType type, List<IDFLField> attributes, Optional<String> label) {
        this.name = name;
        this.type = type;
        this.attributes = attributes;
        this.label = label;
    }


    @Override
    public QName getName() {
        return name;
    }

    @Override
    public IDFLType getType() {
        return type;
    }

    @Override
    public List<IDFLField> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    @Override
    public Optional<String> getLabel() {
        return label;
    }


    /**
     * Returns true only when the type reports itself as an array and that array is unbounded.
     * isArray is checked first because asArrayType throws on the object and simple types.
     */
    public static boolean isUnboundedArray(IDFLField field) {
        IDFLType type = field.getType();
        if(type.isArray() && type.asArrayType().isUnbounded()) {
            return true;
        }
        return false;
    }

    @Override
    public String textRepresentation(int tabulation) {
        return StringUtils.repeat(" ", tabulation) + getName() + ": " + getType().textRepresentation(tabulation);
    }
}
