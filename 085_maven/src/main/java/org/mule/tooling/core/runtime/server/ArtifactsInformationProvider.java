package org.mule.tooling.core.runtime.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Maven coordinates of a runtime's jars, by jar file name, registered per runtime (server definition id).
 */
public class ArtifactsInformationProvider {

  private static final Map<String, ArtifactsInformationProvider> PROVIDERS = new ConcurrentHashMap<>();

  private final Map<String, ArtifactInformationItem> itemsByFileName = new ConcurrentHashMap<>();

  /**
   * The provider registered for the runtime, or null.
   */
  public static ArtifactsInformationProvider forServerId(String serverId) {
    return serverId == null ? null : PROVIDERS.get(serverId);
  }

  public static void register(String serverId, ArtifactsInformationProvider provider) {
    PROVIDERS.put(serverId, provider);
  }

  public void addItem(String fileName, ArtifactInformationItem item) {
    itemsByFileName.put(fileName, item);
  }

  /**
   * The coordinates of the jar with this bare file name, or null.
   */
  public ArtifactInformationItem getItemForFileName(String fileName) {
    return itemsByFileName.get(fileName);
  }
}
