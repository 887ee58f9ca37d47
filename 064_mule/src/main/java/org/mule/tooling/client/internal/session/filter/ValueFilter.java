package org.mule.tooling.client.internal.session.filter;

import static java.util.stream.Collectors.toMap;
import static org.mule.tooling.client.internal.session.filter.FilterUtils.getParameterConfiguredValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterSimpleValueExtractor;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * ValueFilter for {@link ValueProviderModel}
 * <p>
 * It works by navigating through the parts that compound the value provider, as defined by its model.
 * On each part it finds the configured value in the provided configuration (parameterizedElementDeclaration) that matches with one of the values,
 * and then recursively filters on the children of the matching value. When a part has no configured value, the values collected
 * for the requested part are returned.
 *
 * If its a hierarchical value provider model like;
 * <pre>
 * value1[operation=something] -> value2 -> value3[otherValue=xxx]
 * </pre>
 * And the requests is for value2 while the 'operation' parameter is received in parameterizedElementDeclaration, then this class will returns the filtered values for value2.
 */
public class ValueFilter {

  /**
   * Same walk as the field filter, but each level reads its own parameter. Levels start at 1. A
   * missing level returns the values gathered for the requested part, or rethrows if that part was
   * never reached. Running out of values returns an empty set. UnknownLevelValueException always
   * propagates.
   */
  public Set<Value> filter(ValueProviderModel valueProviderModel, ParameterizedModel parameterizedModel,
                           ParameterizedElementDeclaration parameterizedElementDeclaration, Set<Value> values) {
    // Maps part order to parameter name for every parameter sharing the provider name. Duplicate
    // part orders make toMap throw IllegalStateException.
    Map<Integer, String> orderParts = orderParts(valueProviderModel, parameterizedModel.getAllParameterModels());

    Map<Integer, Set<Value>> valuesByPartOrder = new HashMap<>();
    try {
      filterValues(valuesByPartOrder, values, orderParts, parameterizedElementDeclaration, 1);
    } catch (MissingLevelException e) {
      Set<Value> level = valuesByPartOrder.get(valueProviderModel.getPartOrder());
      if (level == null) {
        throw e;
      }
      return level;
    }

    return Collections.emptySet();
  }

  private Map<Integer, String> orderParts(ValueProviderModel valueProviderModel, List<ParameterModel> parameters) {
    return parameters.stream()
        .filter(p -> p.getValueProviderModel()
            .map(vpm -> vpm.getProviderName().equals(valueProviderModel.getProviderName()))
            .orElse(false))
        .collect(toMap(param -> param.getValueProviderModel().get().getPartOrder(), NamedObject::getName));
  }

  private void filterValues(Map<Integer, Set<Value>> valuesByPartOrder, Set<Value> values,
                            Map<Integer, String> orderParts, ParameterizedElementDeclaration parameterizedElementDeclaration,
                            int level) {
    if (!values.stream().findFirst().isPresent()) {
      return;
    }
    valuesByPartOrder.put(level, values);

    String levelName = orderParts.get(level);
    // The configured value is reduced to a simple string before comparing. An absent parameter is
    // reported as a missing level, which filter turns into a result.
    Optional<String> optionalValuePartConfiguredValue = getParameterConfiguredValue(parameterizedElementDeclaration, levelName)
        .map(ParameterSimpleValueExtractor::extractSimpleValue);

    if (!optionalValuePartConfiguredValue.isPresent()) {
      throw new MissingLevelException(levelName);
    }
    String valuePartConfiguredValue = optionalValuePartConfiguredValue.get();

    // Ids are compared by exact string equality, and the first match is followed.
    Optional<Value> matchingValue = values.stream().filter(v -> v.getId().equals(valuePartConfiguredValue)).findFirst();
    if (matchingValue.isPresent()) {
      filterValues(valuesByPartOrder, matchingValue.get().getChilds(), orderParts,
          parameterizedElementDeclaration, level + 1);
    } else {
      // A configured value that matches no id is an error, not an empty result.
      throw new UnknownLevelValueException(levelName, valuePartConfiguredValue);
    }
  }

}
