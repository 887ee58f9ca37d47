/*
 * Implements the JMX management interface by forwarding operation listing and execution to a
 * TroubleshootingService. It adds two JVM diagnostics: a thread dump taken through the platform
 * DiagnosticCommand MBean, and a heap dump written to a temporary .hprof file.
 */
package com.garletia.mule.troubleshooting.plugin.mbean;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationException;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;

/**
 * The class name plus the MBean suffix matches its interface, which is what lets the platform
 * MBean server accept it as a standard MBean.
 */
public class Troubleshooting implements TroubleshootingMBean {

  private final TroubleshootingService troubleshootingService;

  public Troubleshooting(TroubleshootingService troubleshootingService) {
    this.troubleshootingService = troubleshootingService;
  }

  @Override
  public List<TroubleshootingOperationDefinition> retrieveAvailableOperations() {
    return troubleshootingService.getAvailableOperations();
  }

  @Override
  public Object executeOperation(String operationName, Map<String, String> arguments) throws TroubleshootingOperationException {
    return troubleshootingService.executeOperation(operationName, arguments);
  }

  @Override
  public Object executeAllOperations(Map<String, String> arguments) throws TroubleshootingOperationException {
    return troubleshootingService.executeAllOperations(arguments);
  }

  @Override
  public String invokeThreadDump() {
    try {
      MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

      ObjectName objectName = new ObjectName("com.sun.management:type=DiagnosticCommand");

      // threadPrint takes one String[] of options, and an empty array asks for the default output.
      // The signature array must name that parameter type for invoke to find the operation.
      Object[] commandArgs = {new String[0]};
      String[] signature = {String[].class.getName()};

      String threadDump = (String) mbeanServer.invoke(objectName, "threadPrint", commandArgs, signature);

      return threadDump;
    } catch (Exception e) {
      // Any failure, including a missing DiagnosticCommand bean or a non-String result, is
      // rethrown unchecked with the cause kept.
      throw new RuntimeException("Failed to get thread dump", e);
    }
  }

  @Override
  public String invokeHeapDump() {
    try {

      HotSpotDiagnosticMXBean mxBean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);

      // dumpHeap refuses to overwrite an existing file, so only the unique name is kept
      Path tempFile = Files.createTempFile("heap_dump_", ".hprof");
      Files.deleteIfExists(tempFile);

      // With live set to true, only reachable objects are written.
      mxBean.dumpHeap(tempFile.toString(), true);

      // The returned path is where the dump now lies, and nothing here deletes it afterwards.
      return tempFile.toString();
    } catch (IOException e) {
      throw new RuntimeException("Failed to get heap dump: " + e.getMessage(), e);
    }
  }

}
