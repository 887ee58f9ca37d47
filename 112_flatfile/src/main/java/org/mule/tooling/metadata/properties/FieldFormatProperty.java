/*
 * Holds the flat-file format of one field of the older metadata model. The width is fixed at
 * construction, and the other settings are filled in through chained with-methods. Each
 * with-method changes this instance and returns it, so a chain such as new
 * FieldFormatProperty(8).withAlign(a).withPattern(p) configures a single object.
 */
package org.mule.tooling.metadata.properties;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

/**
 * The flat-file format of a field of the older metadata model: its width and how its value is written. Settings
 * that were never given stay null.
 */
public class FieldFormatProperty implements MetaDataFieldProperty {

  /**
   * Final and primitive, so every property has a width, such as the 5 that
   * FlatFileMetaDataFieldFactory gives for a field of length 5.
   */
  private final int width;
  private String align;
  private String numberSign;
  private String pattern;
  private String locale;
  /**
   * Boxed, so null means "not given", which is distinct from zero implied digits.
   */
  private Integer impliedDecimalDigits;
  private String trueRepresentation;
  private String falseRepresentation;
  /**
   * Boxed for the same reason: null is "not given", as distinct from false.
   */
  private Boolean caseSensitive;

  public FieldFormatProperty(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }

  public String getAlign() {
    return align;
  }

  /**
   * Overwrites any earlier alignment; calling it again replaces the value rather than combining
   * it.
   */
  public FieldFormatProperty withAlign(String align) {
    this.align = align;
    return this;
  }

  public String getNumberSign() {
    return numberSign;
  }

  public FieldFormatProperty withNumberSign(String numberSign) {
    this.numberSign = numberSign;
    return this;
  }

  public String getPattern() {
    return pattern;
  }

  public FieldFormatProperty withPattern(String pattern) {
    this.pattern = pattern;
    return this;
  }

  public String getLocale() {
    return locale;
  }

  public FieldFormatProperty withLocale(String locale) {
    this.locale = locale;
    return this;
  }

  public Integer getImpliedDecimalDigits() {
    return impliedDecimalDigits;
  }

  public FieldFormatProperty withImpliedDecimalDigits(Integer impliedDecimalDigits) {
    this.impliedDecimalDigits = impliedDecimalDigits;
    return this;
  }

  public String getTrueRepresentation() {
    return trueRepresentation;
  }

  public FieldFormatProperty withTrueRepresentation(String trueRepresentation) {
    this.trueRepresentation = trueRepresentation;
    return this;
  }

  public String getFalseRepresentation() {
    return falseRepresentation;
  }

  public FieldFormatProperty withFalseRepresentation(String falseRepresentation) {
    this.falseRepresentation = falseRepresentation;
    return this;
  }

  public Boolean getCaseSensitive() {
    return caseSensitive;
  }

  public FieldFormatProperty withCaseSensitive(Boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    return this;
  }
}
