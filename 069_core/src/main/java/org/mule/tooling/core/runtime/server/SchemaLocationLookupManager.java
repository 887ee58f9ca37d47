/*
 * Lazily builds a single shared registry of schema locations from the schemaLocationLookup
 * extension point. The first call to instance() reads every contribution, maps each serverId
 * pattern to its entries, and then collects the namespaces of all those entries into one set.
 * getSchemaLocations merges the entries of every pattern that matches a given server id.
 */
package org.mule.tooling.core.runtime.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Namespace;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class SchemaLocationLookupManager {

  private static SchemaLocationLookupManager instance;
  private static Object lock = new Object();
  /**
   * When two contributions use the same serverId, the later one read replaces the earlier one's
   * list.
   */
  private Map<String, List<SchemaLocationEntry>> serverToSchemaLocations = new HashMap<String, List<SchemaLocationEntry>>();
  private Set<Namespace> allNamespaces;

  public static final SchemaLocationLookupManager instance() {
    // The check outside the lock avoids locking once the instance exists; the second check inside
    // stops two racing threads from both building it.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          initialize();
        }
      }
    }
    return instance;
  }

  private static void initialize() {
    instance = new SchemaLocationLookupManager();
  }

  /**
   * Extensions must be read before namespaces are collected, because initializeAllNamespaces
   * iterates the map that initializeExtensions fills.
   */
  private SchemaLocationLookupManager() {
    initializeExtensions();
    initializeAllNamespaces();
  }

  private void initializeExtensions() {
    IExtensionPointReader<SchemaLocationLookupExtension> reader =
        IExtensionPointReader.create(SchemaLocationLookupExtension.class);
    List<SchemaLocationLookupExtension> schemaLocationExtensions = reader.readAll();

    for (SchemaLocationLookupExtension schemaLocationLookupExtension : schemaLocationExtensions) {
      List<SchemaLocationEntry> schemaLocations = schemaLocationLookupExtension.getSchemaLocations();
      serverToSchemaLocations.put(schemaLocationLookupExtension.getServerId(), schemaLocations);
    }
  }

  public List<SchemaLocationEntry> getSchemaLocations(String serverId) {
    List<SchemaLocationEntry> schemaLocations = new ArrayList<SchemaLocationEntry>();
    Set<Map.Entry<String, List<SchemaLocationEntry>>> entrySet = serverToSchemaLocations.entrySet();
    for (Map.Entry<String, List<SchemaLocationEntry>> entry : entrySet) {
      String serverIdRegex = entry.getKey();
      // String.matches must match the whole id, so a key "server-.*" matches "server-1" but not
      // "my-server-1". Entries from every matching key are concatenated, and no match gives an
      // empty list.
      if (serverId.matches(serverIdRegex)) {
        schemaLocations.addAll(entry.getValue());
      }
    }
    return schemaLocations;
  }

  public Set<Namespace> getAllNamespaces() {
    return allNamespaces;
  }

  private void initializeAllNamespaces() {
    // The set is built from the entries of every serverId, so it is not filtered by server.
    Set<Namespace> allNamespacesSet = new HashSet<Namespace>();
    Collection<List<SchemaLocationEntry>> values = serverToSchemaLocations.values();
    for (List<SchemaLocationEntry> list : values) {
      for (SchemaLocationEntry schemaLocationEntry : list) {
        allNamespacesSet.add(schemaLocationEntry.getNamespaceObject());
      }
    }
    allNamespaces = allNamespacesSet;
  }
}
