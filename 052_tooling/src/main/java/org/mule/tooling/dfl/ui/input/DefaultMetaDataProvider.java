/*
 * Answers type lookups for DataWeave inputs from a MetadataEvent. getModel maps "payload" and
 * "attributes" to the message types and "vars" to the variables type, and looks up any other name
 * as a field of the variables type. This provider reports metadata as available and has no global
 * or function bindings.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;

public class DefaultMetaDataProvider implements IMetaDataProvider {

  private MetadataEvent metadata;
  
  public DefaultMetaDataProvider() {
  }
  
  public DefaultMetaDataProvider(MetadataEvent metadata) {
    this.metadata = metadata;
  }

  public MetadataEvent getMetadata() {
    return metadata;
  }

  /**
   * Matching is case-insensitive, so "Payload" also returns the payload type.
   */
  public Optional<MetadataType> getModel(String variableName) {
    if ("payload".equalsIgnoreCase(variableName)) {
      return Optional.of(getMetadata().getMessage().getPayload());
    } 
    if ("attributes".equalsIgnoreCase(variableName)) {
      return Optional.of(getMetadata().getMessage().getAttributes());
    } 
    if ("vars".equalsIgnoreCase(variableName)) {
      return Optional.of(getMetadata().getVariables());
    } 
    // A name that is not a variables field gives whatever fromOptional returns for an absent
    // field.
    return getMetadataModel(variableName);
  }
  
  private Optional<MetadataType> getMetadataModel(String variableName) {
    return DwMetadataUtils.fromOptional(getMetadata().getVariables().getFieldByName(variableName));
  }

  @Override
  public String toString() {
    return "DefaultMetaDataProvider [getMetadata()=" + getMetadata() + "]";
  }

  @Override
  public boolean isPayload(String variableName) {
    // Exact, case-sensitive match, unlike getModel.
    return "payload".equals(variableName);
  }

  @Override
  public boolean isAttributes(String variableName) {
    return "attributes".equals(variableName);
  }

  @Override
  public Map<String, MetadataType> getGlobalBindings() {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, MetadataType> getFunctionBindings() {
    return Collections.emptyMap();
  }

  @Override
  public boolean isMetadataAvailable() {
    // Always true here, whereas UndefinedMetaDataProvider reports false.
    return true;
  }
}
