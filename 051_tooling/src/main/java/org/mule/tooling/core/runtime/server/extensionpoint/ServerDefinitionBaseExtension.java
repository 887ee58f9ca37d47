package org.mule.tooling.core.runtime.server.extensionpoint;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;

/**
 * Contains the basic attributes to be able to define a server definition base extension point that defines what's the server id
 * and
 * version
 */
public class ServerDefinitionBaseExtension {

  /**
   * Bound from the required "id" attribute and handed to filtering children through getId.
   */
  @ExtensionAttribute(attributeName = "id")
  protected String serverId;

  @ExtensionAttribute(attributeName = "version")
  protected String version;

  /**
   * Read through isEnterprise, which MatchingServerDefinition passes on as isEnterpriseRuntime.
   */
  @ExtensionAttribute(attributeName = "enterpriseRuntime")
  protected boolean isEnterprise;

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setIsEnterprise(boolean isEnterprise) {
    this.isEnterprise = isEnterprise;
  }

  public String getServerId() {
    return serverId;
  }

  public String getVersion() {
    return version;
  }

  public boolean isEnterprise() {
    return isEnterprise;
  }

}
