/*
 * Contract for a cache of Mule configuration models tied to workspace files. It answers for saved,
 * not-yet-saved and external configurations, maps files to models and back, finds flows and their
 * references by name, and hands out an XML provider per file. Unsaved editor state is registered
 * with addNotSavedConfig and dropped with removeNotSavedConfig, while invalidate makes the next
 * access read everything again.
 */
package org.mule.tooling.core.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.Pair;

public interface IMuleConfigurationsCache {

  public List<MuleConfiguration> getConfigurations();

  public List<MuleConfiguration> getNotSavedConfigurations();

  /**
   * The pair joins the configuration that holds the flow with the flow's container.
   */
  public Pair<MuleConfiguration, Container> searchMuleFlowByName(String flowName);

  public MuleConfiguration getConfiguration(IFile muleConfigurationFile);

  public List<MuleConfiguration> getExternalConfigurations();

  /**
   * Removes a configuration loaded from a jar of the classpath.
   */
  public void removeExternalConfig(MuleConfiguration configuration);

  /**
   * Marks the cache stale: the configurations (and those the project references inside its jars) are read again
   * on the next access.
   */
  public void invalidate();

  public IXmlConfigurationProvider getXmlConfigurationProvider(IFile muleConfigurationFile);

  public IFile searchConfigurationFileByFlow(Container flow);

  /**
   * The provider passed here is what getXmlConfigurationProvider can later hand out for that file.
   */
  public void addNotSavedConfig(IFile xmlConfigFile, MuleConfiguration config, IXmlConfigurationProvider xmlProvider);

  public void removeNotSavedConfig(IFile xmlConfigFile);

  public List<IFile> getConfigurationResources() throws CoreException;

  public Map<IFile, MuleConfiguration> getResourceToConfigMap();

  public IFile getConfigurationFile(MuleConfiguration muleConfiguration);

  /**
   * CompositeConfigurationsCache answers this overload by resolving the file through
   * getConfiguration and then calling the configuration overload, so both overloads give the same
   * set for a known file.
   */
  public Set<MuleConfiguration> getRelatedConfigs(IFile file);

  public Set<MuleConfiguration> getRelatedConfigs(MuleConfiguration configuration);

  public void savePreviousRelatedConfigs(IFile file);

  public List<IMessageFlowNode> getFlowReferencesByFlowName(String flowName);

  public List<IMessageFlowNode> getErrorHandlersReferencesByErrorHandlerName(String errorHandlerName);
  
  public List<IMessageFlowNode> getAllFlowReferences();
}
