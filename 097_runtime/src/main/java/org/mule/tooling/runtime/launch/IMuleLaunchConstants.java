/*
 * Shared keys for Mule launches: the launch type id, plus the attribute and property names used
 * for launch settings, project names, server, agent and Java debugger options.
 */
package org.mule.tooling.runtime.launch;

public interface IMuleLaunchConstants {
  public static final String MULE_APPLICATION_LAUNCH_TYPE_ID = "org.mule.tooling.runtime.muleServerLaunchType";
  public static final String ATTR_MULE_LAUNCH = "mule-launch";
  public static final String ATT_MULE_PROJECT_NAMES = "mule-project-names";
  public static final String ATTR_SERVER_ID = "launch_mule_server_version";
  public static final String ATT_MULE_POLICY_SHOW_XML = "show-xml";
  public static final String ATTR_MULE_AGENT_PORT = "mule-agent-port";
  public static final String ATTR_MULE_AGENT_TOKEN_AUTH = "mule-agent-token-auth";

  public static final String JAVA_DEBUGGER_ENABLED = "java.debugger.enabled";
}
