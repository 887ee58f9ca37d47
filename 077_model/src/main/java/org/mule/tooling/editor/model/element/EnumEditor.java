// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Binds the enum element. Every attribute here is optional, and a missing one leaves its field
 * null, so the flags use Boolean rather than boolean.
 */
@XmlRootElement(name = "enum")
public class EnumEditor extends BaseFieldEditorElement {

  private String providerName;

  private String defaultValue;
  /**
   * Callers must null-check these Boolean flags before unboxing, because an absent attribute
   * leaves null and auto-unboxing null throws NullPointerException.
   */
  private Boolean allowsCustom;
  private Boolean alwaysFill;
  private String buttonClass;
  private String buttonEnablementClass;
  private String buttonImage;
  private String buttonTooltip;
  private Boolean captionIsUp;
  private String classAttribute;
  private Boolean disableButton;
  private String keyParts;
  /**
   * Starts as an empty list, so an enum with no option children yields an empty list, not null,
   * unless setOptions was handed null.
   */
  private List<Option> options = new ArrayList<>();
  private String optionsProvider;
  private String prerequisites;
  private String recalcWhen;
  private Boolean removeEmptyOption;
  private Boolean useSelectionDialog;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Passing this with static type EnumEditor selects the visitor's EnumEditor overload; a
    // subclass that omits its own accept would be visited as an EnumEditor.
    visitor.visit(this);
  }

  /**
   * Kept as raw attribute text; nothing here checks that it matches the value of any entry in
   * options.
   */
  @XmlAttribute
  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  @XmlAttribute
  public Boolean getAllowsCustom() {
    return allowsCustom;
  }

  public void setAllowsCustom(Boolean allowsCustom) {
    this.allowsCustom = allowsCustom;
  }

  @XmlAttribute
  public Boolean getAlwaysFill() {
    return alwaysFill;
  }

  public void setAlwaysFill(Boolean alwaysFill) {
    this.alwaysFill = alwaysFill;
  }

  @XmlAttribute
  public String getButtonClass() {
    return buttonClass;
  }

  public void setButtonClass(String buttonClass) {
    this.buttonClass = buttonClass;
  }

  @XmlAttribute
  public String getButtonEnablementClass() {
    return buttonEnablementClass;
  }

  public void setButtonEnablementClass(String buttonEnablementClass) {
    this.buttonEnablementClass = buttonEnablementClass;
  }

  @XmlAttribute
  public String getButtonImage() {
    return buttonImage;
  }

  public void setButtonImage(String buttonImage) {
    this.buttonImage = buttonImage;
  }

  @XmlAttribute
  public String getButtonTooltip() {
    return buttonTooltip;
  }

  public void setButtonTooltip(String buttonTooltip) {
    this.buttonTooltip = buttonTooltip;
  }

  @XmlAttribute
  public Boolean getCaptionIsUp() {
    return captionIsUp;
  }

  public void setCaptionIsUp(Boolean captionIsUp) {
    this.captionIsUp = captionIsUp;
  }

  @XmlAttribute
  public String getClassAttribute() {
    return classAttribute;
  }

  public void setClassAttribute(String classAttribute) {
    this.classAttribute = classAttribute;
  }

  @XmlAttribute
  public Boolean getDisableButton() {
    return disableButton;
  }

  public void setDisableButton(Boolean disableButton) {
    this.disableButton = disableButton;
  }

  @XmlAttribute
  public String getKeyParts() {
    return keyParts;
  }

  public void setKeyParts(String keyParts) {
    this.keyParts = keyParts;
  }

  @XmlElement
  public List<Option> getOptions() {
    return options;
  }

  /**
   * Stores the caller's list itself without copying, so later edits to that list show through
   * getOptions.
   */
  public void setOptions(List<Option> options) {
    this.options = options;
  }

  /**
   * Separate from the inline options list; both may be set, and this class leaves choosing between
   * them to its readers.
   */
  @XmlAttribute
  public String getOptionsProvider() {
    return optionsProvider;
  }

  public void setOptionsProvider(String optionsProvider) {
    this.optionsProvider = optionsProvider;
  }

  @XmlAttribute
  public String getPrerequisites() {
    return prerequisites;
  }

  public void setPrerequisites(String prerequisites) {
    this.prerequisites = prerequisites;
  }

  @XmlAttribute
  public String getRecalcWhen() {
    return recalcWhen;
  }

  public void setRecalcWhen(String recalcWhen) {
    this.recalcWhen = recalcWhen;
  }

  @XmlAttribute
  public Boolean getRemoveEmptyOption() {
    return removeEmptyOption;
  }

  public void setRemoveEmptyOption(Boolean removeEmptyOption) {
    this.removeEmptyOption = removeEmptyOption;
  }

  @XmlAttribute
  public Boolean getUseSelectionDialog() {
    return useSelectionDialog;
  }

  public void setUseSelectionDialog(Boolean useSelectionDialog) {
    this.useSelectionDialog = useSelectionDialog;
  }

  @XmlAttribute
  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }
}
