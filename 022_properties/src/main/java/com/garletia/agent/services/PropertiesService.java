/*
 * Declares reading, setting and clearing runtime properties by name, setting several from a map
 * under one override flag, and listing properties discovered on the host. The setters return the
 * MuleProperty values they produce.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.properties.AutoDiscoveredProperty;
import com.garletia.agent.domain.properties.MuleProperty;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The contract of the agent service implemented by MuleAgentPropertiesService.
 */
public interface PropertiesService {

  MuleProperty getProperty(String name) throws IllegalArgumentException, NoSuchElementException;

  void clearProperty(String name);

  List<MuleProperty> getProperties();

  MuleProperty setProperty(String name, String value, boolean override) throws IllegalArgumentException;

  List<MuleProperty> setProperties(Map<String, String> properties, boolean override) throws IllegalArgumentException;

  List<AutoDiscoveredProperty> getDiscoveredProperties();
}
