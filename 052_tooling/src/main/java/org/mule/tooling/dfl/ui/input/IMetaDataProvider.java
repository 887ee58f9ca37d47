/*
 * Contract for objects that give DataWeave input types: the event metadata, a type per variable
 * name, binding maps, and whether metadata exists.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

public interface IMetaDataProvider {
  //Events available value for DW...
  MetadataEvent getMetadata();

  Optional<MetadataType> getModel(final String value);
  
  /**
   * The default checks are exact and case-sensitive.
   */
  default boolean isPayload(String variableName) {
    return "payload".equals(variableName);
  }
  
  default boolean isAttributes(String variableName) {
    return "attributes".equals(variableName);
  } 
  

  Map<String,MetadataType> getGlobalBindings();

  Map<String,MetadataType> getFunctionBindings();
  
  boolean isMetadataAvailable();
  
  /**
   * Implementations shown here keep this default of true.
   */
  default boolean allowRetyping(){ return true; } ;
}
