package com.garletia.agent.services;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Keeps the runtime's JVM properties in the wrapper configuration of its configuration folder.
 */
public interface MuleConfigurationService {

  void addWrapperJavaAdditionalProperties(File confFolder, Map<String, String> properties) throws IOException;

  void removeWrapperJavaAdditionalProperties(File confFolder, Map<String, String> properties) throws IOException;
}
