/*
 * Attaches to a local JVM by process id, makes sure it exposes a local JMX connector address, and
 * opens a JMX connection to that address wrapped in a SingleJMXConnection. Any failure along the
 * way, including a missing agent jar or a bad pid, is rethrown as JMXConnectionException naming
 * the pid.
 */
package com.garletia.mule.troubleshooting.client.connection;

import com.sun.tools.attach.VirtualMachine;

import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalPIDConnectionFactory implements JMXConnectionFactory {

  private static final Logger LOGGER = LogManager.getLogger(LocalPIDConnectionFactory.class);
  private static final String JMX_ADDRESS_PROPERTY = "com.sun.management.jmxremote.localConnectorAddress";

  private final String pid;

  public LocalPIDConnectionFactory(String pid) {
    this.pid = pid;
  }

  @Override
  public JMXConnection connect() throws JMXConnectionException {
    try {
      LOGGER.info("Connecting to process: {}", pid);

      VirtualMachine virtualMachine = VirtualMachine.attach(pid);
      // The check is on this client's own Java version, not the target's; on Java 8 the agent jar
      // found next to this runtime is loaded into the target before its connector address is read.
      if (ConnectionUtils.IS_JAVA_8) {
        virtualMachine.loadAgent(ConnectionUtils.getManagementAgentPath());
      }
      String address = virtualMachine.getAgentProperties().getProperty(JMX_ADDRESS_PROPERTY);
      if (address == null) {
        // No local connector yet: start the management agent and read the address again
        virtualMachine.startLocalManagementAgent();
        address = virtualMachine.getAgentProperties().getProperty(JMX_ADDRESS_PROPERTY);
      }
      JMXServiceURL jmxUrl = new JMXServiceURL(address);

      JMXConnection result = new SingleJMXConnection(JMXConnectorFactory.connect(jmxUrl));
      LOGGER.info("Successfully connected to: {}", pid);

      return result;
    } catch (Exception e) {
      throw new JMXConnectionException(String.format("Cannot connect to pid: %s", pid), e);
    }
  }
}
