/*
 * Tests that initializeAgentConfig rewrites an agent YAML file in place. The REST transport gets
 * the loopback host, the given port and enabled set to true. A studio service section gets the
 * checker flag and both lock file names, and keys already in the file are kept. An empty file must
 * come out with both sections.
 */
package org.mule.tooling.runtime.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class MuleAgentConfigurerTest {

  @TempDir
  Path dir;

  @Test
  void agentListensOnLoopbackAtTheGivenPortWithTheStudioServiceAndKeepsOtherKeys() throws Exception {
    Path agentFile = dir.resolve("mule-agent.yml");
    // Port 1 must be replaced, while securityMode and the top-level key other must survive.
    Files.writeString(agentFile, "transports:\n  rest.agent.transport:\n    port: 1\n    securityMode: NONE\nother: kept\n");

    new MuleAgentConfigurer().initializeAgentConfig(agentFile, 9876, "studio.lock", "mule.lock");

    Map<String, Object> config = new Yaml().load(Files.readString(agentFile));
    Map<String, Object> rest = section(section(config, "transports"), "rest.agent.transport");
    // The expected host is the loopback address in text form, as InetAddress reports it.
    assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), rest.get("host"));
    // SnakeYAML reads the plain scalar 9876 back as an Integer, so the port must be written as a
    // number, not a quoted string.
    assertEquals(9876, rest.get("port"));
    assertEquals(true, rest.get("enabled"));
    assertEquals("NONE", rest.get("securityMode"));
    assertEquals(Map.of("studioCheckerEnabled", true, "studioLockFileName", "studio.lock", "muleLockFileName", "mule.lock"),
        section(section(config, "services"), "mule.agent.studio.service"));
    assertEquals("kept", config.get("other"));
  }

  @Test
  void anEmptyAgentFileGetsTheTransportAndTheService() throws Exception {
    // A zero-byte file: both sections have to be created from nothing.
    Path agentFile = Files.createFile(dir.resolve("mule-agent.yml"));

    new MuleAgentConfigurer().initializeAgentConfig(agentFile, 7777, "s", "m");

    Map<String, Object> config = new Yaml().load(Files.readString(agentFile));
    assertEquals(7777, section(section(config, "transports"), "rest.agent.transport").get("port"));
    assertEquals("s", section(section(config, "services"), "mule.agent.studio.service").get("studioLockFileName"));
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> section(Map<String, Object> config, String key) {
    return (Map<String, Object>) config.get(key);
  }
}
