/*
 * Stands in when no types are known: every variable name maps to MetadataFactory.undefined(),
 * there are no bindings, and isMetadataAvailable reports false.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.client.metadata.MetadataMessage;

public class UndefinedMetaDataProvider implements IMetaDataProvider {

  public Optional<MetadataType> getModel(String variableName) {
    return Optional.ofNullable(MetadataFactory.undefined());
  }

  /**
   * Builds a new event on each call from undefined types and MetadataFactory.VARIABLES_TYPE.
   */
  public MetadataEvent getMetadata() {
    return new MetadataEvent(new MetadataMessage(MetadataFactory.undefined(), 
                                                 MetadataFactory.undefined()), 
                             MetadataFactory.undefined(), 
                             MetadataFactory.VARIABLES_TYPE);
  }

  public Map<String, MetadataType> getGlobalBindings() {
    return Collections.emptyMap();
  }

  public Map<String, MetadataType> getFunctionBindings() {
    return Collections.emptyMap();
  }

  /**
   * False lets callers tell this provider apart from DefaultMetaDataProvider, which reports true.
   */
  public boolean isMetadataAvailable() {
    return false;
  }

}
