// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * An element that edits one attribute or child of the configured element.
 */
@XmlTransient
public abstract class BaseFieldEditorElement extends BaseChildEditorElement {

  /**
   * All eight field attributes stay null when absent, because JAXB sets only the attributes that
   * are present.
   */
  private String canonicalPath;
  private String placeholder;
  private Boolean requiredForDataSense;
  private Boolean requiresExpression;
  private Boolean supportsExpressions;
  /**
   * The getter getIsTypeChooser gives the property name isTypeChooser, so the XML attribute keeps
   * the is prefix.
   */
  private Boolean isTypeChooser;
  private String saveAs;
  /**
   * Null when absent; this class checks no range, so zero or negative values are not rejected.
   */
  private Integer span;

  @XmlAttribute
  public String getCanonicalPath() {
    return canonicalPath;
  }

  public void setCanonicalPath(String canonicalPath) {
    this.canonicalPath = canonicalPath;
  }

  @XmlAttribute
  public String getPlaceholder() {
    return placeholder;
  }

  public void setPlaceholder(String placeholder) {
    this.placeholder = placeholder;
  }

  /**
   * Boxed, so an absent flag is null; callers that unbox it directly throw NullPointerException.
   */
  @XmlAttribute
  public Boolean getRequiredForDataSense() {
    return requiredForDataSense;
  }

  public void setRequiredForDataSense(Boolean requiredForDataSense) {
    this.requiredForDataSense = requiredForDataSense;
  }

  @XmlAttribute
  public Boolean getRequiresExpression() {
    return requiresExpression;
  }

  public void setRequiresExpression(Boolean requiresExpression) {
    this.requiresExpression = requiresExpression;
  }

  /**
   * Stored apart from requiresExpression; nothing here stops both from being set, or true and
   * false at once.
   */
  @XmlAttribute
  public Boolean getSupportsExpressions() {
    return supportsExpressions;
  }

  public void setSupportsExpressions(Boolean supportsExpressions) {
    this.supportsExpressions = supportsExpressions;
  }

  @XmlAttribute
  public Boolean getIsTypeChooser() {
    return isTypeChooser;
  }

  public void setIsTypeChooser(Boolean isTypeChooser) {
    this.isTypeChooser = isTypeChooser;
  }

  @XmlAttribute
  public String getSaveAs() {
    return saveAs;
  }

  public void setSaveAs(String saveAs) {
    this.saveAs = saveAs;
  }

  /**
   * Renaming the getter would rename the span attribute that JAXB reads and writes.
   */
  @XmlAttribute
  public Integer getSpan() {
    return span;
  }

  public void setSpan(Integer span) {
    this.span = span;
  }
}
