/*
 * Offers autocomplete for the properties of one metadata scope, treated as map keys. The
 * constructor fetches the scope's properties once through DataSenseService. getFields proposes the
 * keys that start with the typed prefix. getFieldResolver moves into the metadata model of a named
 * key. Method lookups never yield anything.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IRegion;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.NullFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

public class MapFieldResolver implements FieldResolver {

  /**
   * Kept so that child resolvers built in getFieldResolver share the same configuration.
   */
  private IObjectRef<AutocompleteConfiguration> configurationRef;
  private Map<String, MetaDataModel> incomingProperties;

  public MapFieldResolver(IObjectRef<AutocompleteConfiguration> configurationRef, MetaDataPropertyScope scope) {
    this.configurationRef = configurationRef;
    // Looked up once here; later calls read this map rather than asking the service again.
    incomingProperties = new DataSenseService(configurationRef).retrieveIncomingPropertiesForScope(scope);
  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    // An unknown key yields the shared null resolver, so callers get an object rather than null.
    if (incomingProperties.containsKey(fieldName)) {
      MetaDataModel metaDataModel = incomingProperties.get(fieldName);
      return new MetadataModelFieldResolver(configurationRef, metaDataModel);
    }
    return NullFieldResolver.INSTANCE;
  }

  @Override
  public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
    List<ComparableCompletionProposal> fields = new ArrayList<ComparableCompletionProposal>();
    Set<Map.Entry<String, MetaDataModel>> keys = incomingProperties.entrySet();
    for (Map.Entry<String, MetaDataModel> property : keys) {
      String propertyName = property.getKey();
      MetaDataModel metadataModel = property.getValue();
      String propertyType = metadataModel.getImplementationClass();
      // The match is case-sensitive: "pay" matches "payload" but not "Payload". An empty lastWord
      // matches every key.
      if (propertyName.startsWith(lastWord)) {
        fields.add(ProposalFactory.createMapKeyFieldProposal(propertyName, propertyName, propertyName, propertyType,
                                                             replacementRange));
      }
    }
    return fields;
  }

  @Override
  public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
    // Map keys offer no method proposals.
    return Collections.emptyList();
  }

  @Override
  public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
    return NullFieldResolver.INSTANCE;
  }
}
