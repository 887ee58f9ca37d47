// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import java.util.Collections;
import java.util.List;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * Base of every element of an editor definition. Elements of the same class with equal properties are equal.
 */
@XmlTransient
public abstract class AbstractBaseEditorElement implements IEditorElement {

  private Boolean isAbstract;

  private String caption;
  private String description;
  private String localId;
  private String extendsElement;
  private String icon;
  private String image;
  private String versions;

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass();
  }

  @XmlAttribute
  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  @XmlAttribute
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @XmlAttribute
  public String getLocalId() {
    return localId;
  }

  public void setLocalId(String localId) {
    this.localId = localId;
  }

  @XmlAttribute
  public String getExtendsElement() {
    return extendsElement;
  }

  public void setExtendsElement(String extendsElement) {
    this.extendsElement = extendsElement;
  }

  @XmlAttribute
  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  @XmlAttribute
  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  @XmlAttribute
  public String getVersions() {
    return versions;
  }

  public void setVersions(String versions) {
    this.versions = versions;
  }

  @XmlAttribute
  public Boolean getIsAbstract() {
    return isAbstract;
  }

  public void setIsAbstract(Boolean isAbstract) {
    this.isAbstract = isAbstract;
  }

  /**
   * The elements this one holds; an element that holds none has an empty list. Elements that hold children return
   * their own list.
   */
  @XmlTransient
  public List<? extends BaseChildEditorElement> getChildElements() {
    return Collections.emptyList();
  }
}
