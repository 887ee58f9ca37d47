/*
 * Holds one contribution to the schemaLocationLookup extension point: the serverId attribute, plus
 * each nested schemaLocation element mapped to a SchemaLocationEntry. SchemaLocationLookupManager
 * reads these beans and groups their entries by serverId.
 */
package org.mule.tooling.core.runtime.server;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@ExtensionPoint(extensionPointId = "org.mule.tooling.servers.commons.schemaLocationLookup")
public class SchemaLocationLookupExtension {

  /**
   * The manager treats this value as a regular expression that is matched against whole server
   * ids.
   */
  @ExtensionAttribute
  private String serverId;

  @ExtensionChildElement(childElementsName = "schemaLocation", elementType = SchemaLocationEntry.class)
  private List<SchemaLocationEntry> schemaLocations;

  public String getServerId() {
    return serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public List<SchemaLocationEntry> getSchemaLocations() {
    return schemaLocations;
  }

  public void setSchemaLocations(List<SchemaLocationEntry> schemaLocations) {
    this.schemaLocations = schemaLocations;
  }

}
