/*
 * The root element of the extensions file, bound by field access; each extension child element
 * becomes one list entry, in file order.
 */
package org.mule.tooling.maven.extension;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The build extensions of a project's .mvn/extensions.xml.
 */
@XmlRootElement(name = "extensions")
@XmlAccessorType(XmlAccessType.FIELD)
public class Extensions {

  @XmlElement(name = "extension")
  private List<Extension> extensions = new ArrayList<>();

  /**
   * Returns the live list, not a copy, so adding to it changes this model.
   */
  public List<Extension> getExtensions() {
    return extensions;
  }
}
