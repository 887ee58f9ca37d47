package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The root of an editor definition document: the XML namespace (prefix and URL) whose elements it describes.
 */
@XmlRootElement(name = "namespace")
@XmlAccessorType(XmlAccessType.FIELD)
public class Namespace {

  @XmlAttribute
  private String prefix;

  @XmlAttribute
  private String url;

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
