package org.mule.tooling.client.internal.session.filter;

import static org.mule.tooling.client.internal.session.filter.FilterUtils.getParameterConfiguredValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterSimpleValueExtractor;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * Filter of multi-level metadata keys: walks the key tree level by level (each level named by its keys' part name),
 * following the key whose id is the value the declaration gives to that part. The keys of the requested part are
 * the answer when the walk reaches a part the declaration does not give.
 */
public class MetadataKeyFilter {

  public Set<MetadataKey> filter(String parameterName, ParameterizedElementDeclaration parameterizedElementDeclaration,
                                 Set<MetadataKey> metadataKeys) {
    Map<String, Set<MetadataKey>> keysByPartName = new HashMap<>();
    try {
      filterKeys(keysByPartName, metadataKeys, parameterizedElementDeclaration);
    } catch (MissingLevelException e) {
      Set<MetadataKey> level = keysByPartName.get(parameterName);
      if (level == null) {
        throw e;
      }
      return level;
    }
    return Collections.emptySet();
  }

  private void filterKeys(Map<String, Set<MetadataKey>> keysByPartName, Set<MetadataKey> keys,
                          ParameterizedElementDeclaration parameterizedElementDeclaration) {
    Optional<MetadataKey> first = keys.stream().findFirst();
    if (!first.isPresent()) {
      return;
    }
    String partName = first.get().getPartName().orElse(null);
    keysByPartName.put(partName, keys);

    String configuredValue = getParameterConfiguredValue(parameterizedElementDeclaration, partName)
        .map(ParameterSimpleValueExtractor::extractSimpleValue)
        .orElseThrow(() -> new MissingLevelException(partName));

    MetadataKey matching = keys.stream().filter(k -> k.getId().equals(configuredValue)).findFirst()
        .orElseThrow(() -> new UnknownLevelValueException(partName, configuredValue));
    filterKeys(keysByPartName, matching.getChilds(), parameterizedElementDeclaration);
  }
}
