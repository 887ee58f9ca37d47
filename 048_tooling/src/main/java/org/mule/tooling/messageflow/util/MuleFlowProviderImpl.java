/*
 * Indexes flows and global elements by name across a project's Mule configurations, building the
 * indexes lazily on the first query. Every getter calls initFlowsIfNecessary, which fills four
 * maps from the current configuration and then from each configuration in the project's cache; a
 * later entry with the same name replaces an earlier one. Nothing in the class resets the maps, so
 * later edits to configurations aren't picked up.
 */
package org.mule.tooling.messageflow.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * A basic implementation of {@link IMuleFlowProvider}
 *
 */
public class MuleFlowProviderImpl implements IMuleFlowProvider {

  /**
   * Flow name to flow; filled together with flowToConfigMap so both answer for the same names.
   */
  private Map<String, Container> flows;
  private Map<String, GlobalElement> globalElements;
  /**
   * Keyed by the global element's name property, alongside globalElements.
   */
  private Map<String, MuleConfiguration> globalElementToConfigMap;
  private Map<String, MuleConfiguration> flowToConfigMap;
  private IMuleProject project;
  private MuleConfiguration currentConfiguration;

  public MuleFlowProviderImpl(IMuleProject project, MuleConfiguration currentConfiguration) {
    super();
    this.project = project;
    this.currentConfiguration = currentConfiguration;
  }

  @Override
  public Collection<Container> getFlows() {
    this.initFlowsIfNecessary();
    return this.flows.values();
  }

  @Override
  public Container getFlowByName(String flowName) {
    this.initFlowsIfNecessary();
    return this.flows.get(flowName);
  }

  @Override
  public MuleConfiguration getConfigForFlow(String flowName) {
    this.initFlowsIfNecessary();
    return this.flowToConfigMap.get(flowName);
  }

  /**
   * The argument is looked up as a global element name, not a flow name.
   */
  @Override
  public MuleConfiguration getConfigForGlobalElement(String flowName) {
      this.initFlowsIfNecessary();
      return this.globalElementToConfigMap.get(flowName);
    }


  public void initFlowsIfNecessary() {
    // Either map being null triggers a full rebuild, which replaces all four maps.
    if (this.flows == null || this.globalElements == null) {
      doInitFlows();
    }
  }


  private void doInitFlows() {
    this.flows = new HashMap<>();
    this.flowToConfigMap = new HashMap<>();
    this.globalElements = new HashMap<>();
    this.globalElementToConfigMap = new HashMap<>();
    // The current configuration goes first, so a cached configuration defining the same name
    // overrides it.
    this.addFlowsFromConfig(this.currentConfiguration);
    this.addGlobalElementFromConfig(this.currentConfiguration);
    List<MuleConfiguration> configurations = this.collectMuleConfigurations();
    for (MuleConfiguration configuration : configurations) {
      this.addFlowsFromConfig(configuration);
      this.addGlobalElementFromConfig(configuration);
    }
  }

  /**
   * Expects the maps to exist, so it must run after doInitFlows; a null configuration is ignored.
   */
  public void addFlowsFromConfig(MuleConfiguration configuration) {
    if (configuration == null)
      return;
    List<Container> configFlows = configuration.getFlows();
    for (Container flow : configFlows) {
      this.flows.put(flow.getName(), flow);
      this.flowToConfigMap.put(flow.getName(), configuration);
    }
  }

  public void addGlobalElementFromConfig(MuleConfiguration configuration) {
      if (configuration == null)
        return;
      for (IMessageFlowEntity value : configuration.getGlobalEntries()) {
        if (value instanceof GlobalElement) {
          GlobalElement globalElem = (GlobalElement) value;
          // The value of the name property becomes the key; entries that are not GlobalElement
          // instances are skipped.
          String elementName = MessageFlowUtils.getPropertyValue((IPropertyCollectionReadCapability) globalElem.getProperties(), "name");
          this.globalElements.put(elementName, globalElem);
          this.globalElementToConfigMap.put(elementName, configuration);
        }
      }
    }

  private List<MuleConfiguration> collectMuleConfigurations() {
    return this.project.getConfigurationsCache().getConfigurations();
  }

}
