/*
 * Represents one fixed-width field row of a tree table. Its width and format settings live in a
 * FieldFormatAnnotation and are read back as typed Guava Optionals. Each getter turns a null
 * setting into Optional.absent(), and the schema builder's type factories either check for that or
 * call get on it.
 */
package org.mule.tooling.ui.flatfile.extension;

import com.google.common.base.Optional;
import com.garletia.flatfile.lexical.TypeFormatConstants;

import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.commons.lang.LocaleUtils;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;

public class FixedWidthTableElement<T> extends TypedTableElement<T> {

    /**
     * The width and every format setting are read from and written to this object, and setFormats
     * replaces it as a whole.
     */
    private FieldFormatAnnotation formats;



    public FixedWidthTableElement(QName qname, ContentType<T> type, FieldFormatAnnotation formats) {
        super(qname, type);
        this.formats = formats;
    }

    /**
     * Writes through to the annotation, so anything holding the same annotation sees the new
     * width.
     */
    public void setWidth(Integer width){
        formats.setWidth(width);
    }

    public int getWidth() {
        return formats.getWidth();
    }

    public FieldFormatAnnotation getFormats() {
        return formats;
    }

    public void setFormats(FieldFormatAnnotation formats) {
        this.formats = formats;
    }

    /**
     * The stored string must exactly match a FillMode constant name, or valueOf throws
     * IllegalArgumentException.
     */
    public Optional<TypeFormatConstants.FillMode> getAlign() {
        String align = formats.getAlign();
        return align != null ? Optional.of(TypeFormatConstants.FillMode.valueOf(align)) : Optional.absent();
    }

    public Optional<Integer> getImpliedDecimalDigits() {
        Integer impliedDecimalDigits = formats.getImpliedDecimalDigits();
        return impliedDecimalDigits != null ? Optional.of(impliedDecimalDigits) : Optional.absent();
    }

    public Optional<Locale> getLocale() {
        String locale = formats.getLocale();
        // LocaleUtils.toLocale parses forms such as "en_US" and throws IllegalArgumentException on
        // a badly formed string.
        return locale != null ? Optional.of(LocaleUtils.toLocale(locale)) : Optional.absent();
    }

    public Optional<String> getPattern() {
        String pattern = formats.getPattern();
        return pattern != null ? Optional.of(pattern) : Optional.absent();
    }

    public Optional<TypeFormatConstants.NumberSign> getNumberSignMaybe() {
        String numberSign = formats.getNumberSign();
        // As with the alignment, the stored name must match a NumberSign constant, or valueOf
        // throws IllegalArgumentException.
        return numberSign != null ? Optional.of(TypeFormatConstants.NumberSign.valueOf(numberSign)) : Optional.absent();
    }

    public Optional<String> getTrueRepresentation() {
        String trueRepresentation = formats.getTrueRepresentation();
        return trueRepresentation != null ? Optional.of(trueRepresentation) : Optional.absent();
    }

    public Optional<String> getFalseRepresentation() {
        String falseRepresentation = formats.getFalseRepresentation();
        return falseRepresentation != null ? Optional.of(falseRepresentation) : Optional.absent();
    }

    public Optional<Boolean> getCaseSensitive() {
        Boolean caseSensitive = formats.getCaseSensitive();
        return caseSensitive != null ? Optional.of(caseSensitive) : Optional.absent();
    }


    /**
     * Returns false, so the row is treated as a leaf with no child fields.
     */
    @Override
    public boolean supportChildrens() {
        return false;
    }
}
