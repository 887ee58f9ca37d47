/*
 * Scans the local JVMs visible to the attach API and briefly attaches to each one whose display
 * name contains MuleContainerBootstrap, only to read its mule.home before detaching. The first
 * match opens a real connection through LocalPIDConnectionFactory, so the returned broadcast
 * wrapper holds exactly one connection.
 */
package com.garletia.mule.troubleshooting.client.connection;

import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link JMXConnectionFactory} implementation which connects to the first local Mule container whose
 * mule.home contains the script directory, wrapped in a {@link MuleJMXBroadcastConnection}.
 */
public class MuleJMXBroadcastConnectionFactory implements JMXConnectionFactory {

  private static final Logger LOGGER = LogManager.getLogger(MuleJMXBroadcastConnectionFactory.class);

  private final String scriptDir;

  public MuleJMXBroadcastConnectionFactory(Path scriptDir) {
    this.scriptDir = scriptDir.toString();
  }

  @Override
  public JMXConnection connect() throws JMXConnectionException {
    List<JMXConnection> connections = new ArrayList<>();

    for (VirtualMachineDescriptor vm : VirtualMachine.list()) {
      if (!vm.displayName().contains("MuleContainerBootstrap")) {
        continue;
      }
      try {
        VirtualMachine virtualMachine = VirtualMachine.attach(vm.id());
        String vmMuleHome = virtualMachine.getSystemProperties().getProperty("mule.home");
        LOGGER.info("Attached to MuleContainerBootstrap with id {} and mule.home: {}", vm.id(), vmMuleHome);
        virtualMachine.detach();
        // Plain string prefix test: a scriptDir of /opt/mule/bin matches a mule.home of /opt/mule,
        // and a null mule.home never matches.
        if (vmMuleHome != null && scriptDir.startsWith(vmMuleHome)) {
          connections.add(createLocalPIDConnectionFactory(vm.id()).connect());
          //Found ok.
          break;
        }
      } catch (Exception e) {
        // A failure while inspecting any one candidate aborts the whole scan instead of moving on
        // to the next JVM.
        throw new JMXConnectionException("Error while analyzing connection " + vm.id(), e);
      }
    }
    if (connections.isEmpty()) {
      throw new JMXConnectionException("No mule found");
    }
    return new MuleJMXBroadcastConnection(connections);
  }

  /**
   * Overridable hook so a subclass can supply a different per-pid factory.
   */
  protected LocalPIDConnectionFactory createLocalPIDConnectionFactory(String pid) {
    return new LocalPIDConnectionFactory(pid);
  }

}
