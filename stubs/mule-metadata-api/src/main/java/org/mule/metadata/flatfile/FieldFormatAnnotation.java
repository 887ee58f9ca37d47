// Stand-in for outside code: org.mule.metadata.flatfile.FieldFormatAnnotation, with the members its callers use.
package org.mule.metadata.flatfile;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The flat-file format of a field: its width and how its value is written (unset settings are null). */
public class FieldFormatAnnotation implements TypeAnnotation {

  private Integer width;
  private String align;
  private String numberSign;
  private String pattern;
  private String locale;
  private Integer impliedDecimalDigits;
  private String trueRepresentation;
  private String falseRepresentation;
  private Boolean caseSensitive;

  public FieldFormatAnnotation() {
  }

  public FieldFormatAnnotation(Integer width) {
    this.width = width;
  }

  public Integer getWidth() {
    return width;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public String getAlign() {
    return align;
  }

  public FieldFormatAnnotation withAlign(String align) {
    this.align = align;
    return this;
  }

  public String getNumberSign() {
    return numberSign;
  }

  public FieldFormatAnnotation withNumberSign(String numberSign) {
    this.numberSign = numberSign;
    return this;
  }

  public String getPattern() {
    return pattern;
  }

  public FieldFormatAnnotation withPattern(String pattern) {
    this.pattern = pattern;
    return this;
  }

  public String getLocale() {
    return locale;
  }

  public FieldFormatAnnotation withLocale(String locale) {
    this.locale = locale;
    return this;
  }

  public Integer getImpliedDecimalDigits() {
    return impliedDecimalDigits;
  }

  public FieldFormatAnnotation withImpliedDecimalDigits(Integer impliedDecimalDigits) {
    this.impliedDecimalDigits = impliedDecimalDigits;
    return this;
  }

  public String getTrueRepresentation() {
    return trueRepresentation;
  }

  public FieldFormatAnnotation withTrueRepresentation(String trueRepresentation) {
    this.trueRepresentation = trueRepresentation;
    return this;
  }

  public String getFalseRepresentation() {
    return falseRepresentation;
  }

  public FieldFormatAnnotation withFalseRepresentation(String falseRepresentation) {
    this.falseRepresentation = falseRepresentation;
    return this;
  }

  public Boolean getCaseSensitive() {
    return caseSensitive;
  }

  public FieldFormatAnnotation withCaseSensitive(Boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    return this;
  }
}
