/*
 * Rewrites a runtime agent's YAML configuration file in place. It enables the REST agent transport
 * on the loopback host at a given port and turns on the studio service with the names of two lock
 * files. Keys already in the file are kept, and only these entries are added or overwritten.
 */
package org.mule.tooling.runtime.controller;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class MuleAgentConfigurer {

  private static final String ENABLED = "enabled";
  private static final String PORT = "port";
  private static final String HOST = "host";
  private static final String MULE_LOCK_FILE_NAME = "muleLockFileName";
  private static final String STUDIO_LOCK_FILE_NAME = "studioLockFileName";
  private static final String STUDIO_CHECKER_ENABLED = "studioCheckerEnabled";

  /**
   * The file must already exist, because it is opened for reading first. An empty file loads as
   * null, so it starts from an empty map. The result is written back to the same path in block
   * style, with an explicit document start marker. Any IOException is rethrown as
   * MuleControllerException.
   */
  public void initializeAgentConfig(Path agentFilePath, int agentPort, String studioLockFileName, String muleLockFileName) {
    try (Reader agentConfFile = Files.newBufferedReader(agentFilePath)) {
      final DumperOptions options = new DumperOptions();
      options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
      options.setPrettyFlow(true);
      options.setExplicitStart(true);
      Yaml yaml = new Yaml(options);

      Map<String, Object> config = yaml.load(agentConfFile);

      if (config == null) {
        config = new HashMap<>();
      }

      // Nested maps are created only when missing, giving transports → rest.agent.transport →
      // {host, port, enabled} without discarding sibling entries.
      final Map<String, Object> transports = getOrPut(config, "transports");
      final Map<String, Object> restAgentTransport = getOrPut(transports, "rest.agent.transport");

      // The host is the loopback address, so the agent listens only locally, the same host
      // MuleInstance.toolingURL builds its URL from.
      restAgentTransport.put(HOST, InetAddress.getLoopbackAddress().getHostAddress());
      restAgentTransport.put(PORT, agentPort);
      restAgentTransport.put(ENABLED, true);

      final Map<String, Object> services = getOrPut(config, "services");
      final Map<String, Object> studioService = getOrPut(services, "mule.agent.studio.service");

      studioService.put(STUDIO_CHECKER_ENABLED, true);
      studioService.put(STUDIO_LOCK_FILE_NAME, studioLockFileName);
      studioService.put(MULE_LOCK_FILE_NAME, muleLockFileName);

      try (Writer writer = Files.newBufferedWriter(agentFilePath);) {
        yaml.dump(config, writer);
      }

    } catch (IOException e) {
      throw new MuleControllerException("Error while initializing mule agent conf...", e);
    }
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> getOrPut(Map<String, Object> config, String key) {
    // If the key already maps to a non-map value, the cast fails with ClassCastException, which is
    // not caught as IOException.
    return (Map<String, Object>) config.computeIfAbsent(key, x -> new HashMap<>());
  }

}
