/*
 * Adds two optional XML attributes, an empty-location label and suggested coordinates, to the
 * inherited library model, and includes both in value equality alongside AbstractLibrary's own.
 * @XmlSeeAlso lets JAXB bind the Jar and NativeLibrary subtypes, and the attribute mappings sit on
 * the getters.
 */
package org.mule.tooling.editor.model.element.library;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({ Jar.class, NativeLibrary.class })
@XmlRootElement
public abstract class AbstractBaseLibrary extends AbstractLibrary {

  private String emptyLocationLabel;
  private String suggestedCoordinates;

  @XmlAttribute
  public String getEmptyLocationLabel() {
    return emptyLocationLabel;
  }

  public void setEmptyLocationLabel(String emptyLocationLabel) {
    this.emptyLocationLabel = emptyLocationLabel;
  }

  @XmlAttribute
  public String getSuggestedCoordinates() {
    return suggestedCoordinates;
  }

  public void setSuggestedCoordinates(String suggestedGav) {
    this.suggestedCoordinates = suggestedGav;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Seeding the hash with super.hashCode keeps it in step with equals, which also defers to the
    // superclass; null fields contribute 0, matching equals treating two nulls as equal.
    int result = super.hashCode();
    result = prime * result + ((emptyLocationLabel == null) ? 0 : emptyLocationLabel.hashCode());
    result = prime * result + ((suggestedCoordinates == null) ? 0 : suggestedCoordinates.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // The exact getClass comparison means a Jar never equals a NativeLibrary, even when every
    // field matches.
    if (getClass() != obj.getClass())
      return false;
    AbstractBaseLibrary other = (AbstractBaseLibrary) obj;
    if (emptyLocationLabel == null) {
      if (other.emptyLocationLabel != null)
        return false;
    } else if (!emptyLocationLabel.equals(other.emptyLocationLabel))
      return false;
    if (suggestedCoordinates == null) {
      if (other.suggestedCoordinates != null)
        return false;
    } else if (!suggestedCoordinates.equals(other.suggestedCoordinates))
      return false;
    return true;
  }

}
