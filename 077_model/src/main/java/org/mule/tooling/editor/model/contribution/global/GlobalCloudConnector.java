// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution.global;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the global-cloud-connector element and adds three attributes to the ones inherited through
 * AbstractGlobalElement.
 */
@XmlRootElement(name = "global-cloud-connector")
public class GlobalCloudConnector extends AbstractGlobalElement {

  /**
   * Written as the connectivityTesting attribute, so its type must be one that JAXB can convert
   * from text; it is null when absent.
   */
  private org.mule.tooling.editor.model.ConnectivityTesting connectivityTesting;
  /**
   * Boxed, so an absent attribute gives null, and callers must choose how null compares with
   * false.
   */
  private Boolean supportsUserDefinedMetaData;
  /**
   * Independent of supportsUserDefinedMetaData; nothing here ties the two flags together.
   */
  private Boolean usesMetadataTypes;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // AbstractGlobalElement declares no accept of its own, so each global subclass supplies its
    // own dispatch.
    visitor.visit(this);
  }

  @XmlAttribute
  public org.mule.tooling.editor.model.ConnectivityTesting getConnectivityTesting() {
    return connectivityTesting;
  }

  public void setConnectivityTesting(org.mule.tooling.editor.model.ConnectivityTesting connectivityTesting) {
    this.connectivityTesting = connectivityTesting;
  }

  @XmlAttribute
  public Boolean getSupportsUserDefinedMetaData() {
    return supportsUserDefinedMetaData;
  }

  public void setSupportsUserDefinedMetaData(Boolean supportsUserDefinedMetaData) {
    this.supportsUserDefinedMetaData = supportsUserDefinedMetaData;
  }

  @XmlAttribute
  public Boolean getUsesMetadataTypes() {
    return usesMetadataTypes;
  }

  public void setUsesMetadataTypes(Boolean usesMetadataTypes) {
    this.usesMetadataTypes = usesMetadataTypes;
  }
}
