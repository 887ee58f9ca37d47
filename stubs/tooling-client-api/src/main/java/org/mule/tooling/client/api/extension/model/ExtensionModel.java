// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExtensionModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.ObjectType;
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
  private Set<ErrorModel> errorModels = new HashSet<>();
  private Set<ExternalLibraryModel> externalLibraryModels = new HashSet<>();
  private List<ConfigurationModel> configurationModels = new ArrayList<>();
  private List<OperationModel> operationModels = new ArrayList<>();
  private List<SourceModel> sourceModels = new ArrayList<>();
  private List<ConnectionProviderModel> connectionProviders = new ArrayList<>();
  private List<ConstructModel> constructModels = new ArrayList<>();
  private Set<SubTypesModel> subTypes = new HashSet<>();
  private Set<ObjectType> types = new HashSet<>();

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

  /** An extension with its components; the operations, sources and providers are those outside its configurations. */
  public ExtensionModel(String name, String version, String description, XmlDslModel xmlDslModel,
                        Set<ErrorModel> errorModels, Set<ExternalLibraryModel> externalLibraryModels,
                        List<ConfigurationModel> configurationModels, List<OperationModel> operationModels,
                        List<SourceModel> sourceModels, List<ConnectionProviderModel> connectionProviders,
                        List<ConstructModel> constructModels, Set<SubTypesModel> subTypes, Set<ObjectType> types) {
    this(name, xmlDslModel);
    this.version = version;
    this.description = description;
    this.errorModels = errorModels;
    this.externalLibraryModels = externalLibraryModels;
    this.configurationModels = configurationModels;
    this.operationModels = operationModels;
    this.sourceModels = sourceModels;
    this.connectionProviders = connectionProviders;
    this.constructModels = constructModels;
    this.subTypes = subTypes;
    this.types = types;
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

  public Set<ErrorModel> getErrorModels() {
    return errorModels;
  }

  public Set<ExternalLibraryModel> getExternalLibraryModels() {
    return externalLibraryModels;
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

  public Set<SubTypesModel> getSubTypes() {
    return subTypes;
  }

  public Set<ObjectType> getTypes() {
    return types;
  }
}
