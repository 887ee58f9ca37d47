// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExtensionModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel;
import org.mule.tooling.client.api.extension.model.construct.ConstructModel;
import org.mule.tooling.client.api.extension.model.operation.OperationModel;
import org.mule.tooling.client.api.extension.model.source.SourceModel;

import java.io.Serializable;

/** The model of an extension (connector or module). */
public class ExtensionModel implements Serializable {

  private final String name;

  public ExtensionModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  private XmlDslModel xmlDslModel;

  public ExtensionModel(String name, XmlDslModel xmlDslModel) {
    this(name);
    this.xmlDslModel = xmlDslModel;
  }

  public XmlDslModel getXmlDslModel() {
    return xmlDslModel;
  }

  private String description = "";
  private String version;
  private String vendor;
  private String minMuleVersion;
  private List<ConfigurationModel> configurationModels = Collections.emptyList();
  private List<OperationModel> operationModels = Collections.emptyList();
  private List<SourceModel> sourceModels = Collections.emptyList();
  private List<ConnectionProviderModel> connectionProviders = Collections.emptyList();
  private List<ConstructModel> constructModels = Collections.emptyList();

  public ExtensionModel(String name, String description, String version, String vendor, String minMuleVersion,
                        XmlDslModel xmlDslModel, List<ConfigurationModel> configurationModels,
                        List<OperationModel> operationModels, List<SourceModel> sourceModels,
                        List<ConnectionProviderModel> connectionProviders, List<ConstructModel> constructModels) {
    this(name, xmlDslModel);
    this.description = description;
    this.version = version;
    this.vendor = vendor;
    this.minMuleVersion = minMuleVersion;
    this.configurationModels = configurationModels;
    this.operationModels = operationModels;
    this.sourceModels = sourceModels;
    this.connectionProviders = connectionProviders;
    this.constructModels = constructModels;
  }

  public String getDescription() {
    return description;
  }

  public String getVersion() {
    return version;
  }

  public String getVendor() {
    return vendor;
  }

  /** The least runtime version the extension runs on. */
  public String getMinMuleVersion() {
    return minMuleVersion;
  }

  public List<ConfigurationModel> getConfigurationModels() {
    return configurationModels;
  }

  public List<OperationModel> getOperationModels() {
    return operationModels;
  }

  public List<SourceModel> getSourceModels() {
    return sourceModels;
  }

  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  public List<ConstructModel> getConstructModels() {
    return constructModels;
  }

  /** The configuration of that name. */
  public Optional<ConfigurationModel> getConfigurationModel(String name) {
    return configurationModels.stream().filter(configuration -> configuration.getName().equals(name)).findFirst();
  }

  /** The construct of that name. */
  public Optional<ConstructModel> getConstructModel(String name) {
    return constructModels.stream().filter(construct -> construct.getName().equals(name)).findFirst();
  }

  private java.util.Set<String> supportedJavaVersions = java.util.Collections.emptySet();

  /** The Java versions ("1.8", "11", "17"...) the extension runs on. */
  public java.util.Set<String> getSupportedJavaVersions() {
    return supportedJavaVersions;
  }

  public void setSupportedJavaVersions(java.util.Set<String> supportedJavaVersions) {
    this.supportedJavaVersions = supportedJavaVersions;
  }
}
