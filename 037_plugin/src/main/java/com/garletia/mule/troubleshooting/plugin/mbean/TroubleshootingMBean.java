/*
 * Declares the operations that the standard MBean exposes over JMX: the troubleshooting service
 * calls plus thread and heap dumps.
 */
package com.garletia.mule.troubleshooting.plugin.mbean;

import java.util.List;
import java.util.Map;

import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationException;

/**
 * No method name starts with get or is, so JMX treats all five as operations rather than
 * attributes.
 */
public interface TroubleshootingMBean {

  List<TroubleshootingOperationDefinition> retrieveAvailableOperations();

  Object executeOperation(String name, Map<String, String> arguments) throws TroubleshootingOperationException;

  Object executeAllOperations(Map<String, String> arguments) throws TroubleshootingOperationException;

  String invokeThreadDump();

  String invokeHeapDump();
}
