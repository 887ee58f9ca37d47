/*
 * Narrows the values returned by a field value provider to those offered at the requested level
 * (part order). The configured value of the provider's parameter is bound as a DataWeave
 * expression, and the field models that share the requested provider's id and name are keyed by
 * part order. Starting at level 1, each non-empty level's values are stored, that level's target
 * selector is evaluated against the binding to find the chosen id, and the walk descends into the
 * children of the matching value. When a level has no configured part, the stored values for the
 * requested part order are returned.
 */
package org.mule.tooling.client.internal.session.filter;

import static java.util.stream.Collectors.toMap;
import static org.mule.runtime.module.extension.internal.loader.utils.FieldValueProviderNameUtils.getParameterName;
import static org.mule.tooling.client.internal.session.filter.FilterUtils.getParameterConfiguredValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterExtractor;
import org.mule.tooling.client.internal.session.filter.exception.InvalidLevelValueException;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * ValueFilter for {@link FieldValueProviderModel}
 */
public class FieldValueFilter {

  /**
   * Evaluates each level's target selector against the binding context.
   */
  private final ExpressionLanguage expressionLanguage;

  public FieldValueFilter(ExpressionLanguage expressionLanguage) {
    this.expressionLanguage = expressionLanguage;
  }

  /**
   * Returns a filtered set of required values for the provided level.
   * <p>
   * The filtering is based on the values for the parent levels that must be available in the provided parameterizedElementDeclaration.
   *
   * @param fieldValueProviderModel The field value model representing the level.
   * @param parameterModel the model of the parameter with the value provider used for filtering
   * @param parameterizedElementDeclaration the configuration with the already filled parts
   * @param values the values to be filtered
   * @return the filtered values
   */
  public Set<Value> filter(FieldValueProviderModel fieldValueProviderModel,
                           ParameterModel parameterModel,
                           ParameterizedElementDeclaration parameterizedElementDeclaration,
                           Set<Value> values) {
    BindingContext bindingContext = createBindingContext(fieldValueProviderModel, parameterizedElementDeclaration);
    Map<Integer, FieldValueProviderModel> orderedModels = orderFieldModels(parameterModel, fieldValueProviderModel);

    // Filled level by level during the walk, so the catch block can still read the levels reached
    // before the walk stopped.
    Map<Integer, Set<Value>> valuesByPartOrder = new HashMap<>();
    try {
      filterValues(valuesByPartOrder, values, orderedModels, bindingContext, 1);
    } catch (MissingLevelException e) {
      // Example: for requested part 2, if level 1's selector yields id 'a' and level 2's selector
      // is missing, the children of 'a' stored for level 2 are returned; if level 1 itself was
      // missing, nothing is stored for 2 and the exception is rethrown.
      Set<Value> level = valuesByPartOrder.get(fieldValueProviderModel.getPartOrder());
      if (level == null) {
        throw e;
      }
      return level;
    }

    // Reached when the walk ends on an empty value set without a missing level, including when
    // every level matched; InvalidLevelValueException and UnknownLevelValueException pass through
    // uncaught.
    return Collections.emptySet();
  }

  private Map<Integer, FieldValueProviderModel> orderFieldModels(ParameterModel parameterModel,
                                                                FieldValueProviderModel requestedModel) {
    // Collectors.toMap throws IllegalStateException if two matching field models share a part
    // order.
    return parameterModel.getFieldValueProviderModels().stream()
        .filter(m -> m.getProviderId().equals(requestedModel.getProviderId()))
        .filter(m -> m.getProviderName().equals(requestedModel.getProviderName()))
        .collect(toMap(ValueProviderModel::getPartOrder, UnaryOperator.identity()));
  }

  private BindingContext createBindingContext(FieldValueProviderModel fieldValueProviderModel,
                                              ParameterizedElementDeclaration parameterizedElementDeclaration) {
    String parameterName = getParameterName(fieldValueProviderModel);
    final BindingContext.Builder bindingContextBuilder = BindingContext.builder();
    // The binding is added only when the parameter has a configured value; otherwise the context
    // stays empty and the first lookup in getMatchingValue throws MissingLevelException.
    getParameterConfiguredValue(parameterizedElementDeclaration, parameterName)
        .map(ParameterExtractor::asDataWeaveExpression)
        .ifPresent(tv -> bindingContextBuilder.addBinding(keywordSafeName(parameterName), tv));
    return bindingContextBuilder.build();
  }

  private void filterValues(Map<Integer, Set<Value>> valuesByPartOrder,
                            Set<Value> values, Map<Integer, FieldValueProviderModel> orderedFieldModels,
                            BindingContext bindingContext, int level) {
    // An empty value set ends the recursion quietly, without storing that level.
    if (!values.stream().findFirst().isPresent()) {
      return;
    }
    valuesByPartOrder.put(level, values);

    // Descends one part order deeper, using only the children of the value matched at this level.
    filterValues(valuesByPartOrder, getMatchingValue(values, orderedFieldModels.get(level), bindingContext).getChilds(),
        orderedFieldModels, bindingContext, level + 1);
  }

  private Value getMatchingValue(Set<Value> values, FieldValueProviderModel fieldModel, BindingContext bindingContext) {
    String parameterName = getParameterName(fieldModel);
    String keywordSafeProviderName = keywordSafeName(parameterName);
    // The unsuffixed expression is used only in exception messages, while the suffixed one is
    // evaluated; e.g. parameter 'location' with selector 'country' evaluates "location_.country"
    // but reports "location.country".
    String extractionExpression = parameterName + "." + fieldModel.getTargetSelector();
    String sanitizedExtractionExpression = keywordSafeProviderName + "." + fieldModel.getTargetSelector();

    TypedValue<?> valuePartConfiguredValue = bindingContext.lookup(keywordSafeProviderName)
        .map(tv -> {
          try {
            return expressionLanguage.evaluate(sanitizedExtractionExpression, DataType.STRING, bindingContext);
          } catch (ExpressionExecutionException e) {
            throw new InvalidLevelValueException(extractionExpression, e);
          }
        })
        .orElseThrow(() -> new MissingLevelException(parameterName));

    // A null result means the selector path has no value yet, which is treated as a missing level
    // so the walk stops here.
    if (valuePartConfiguredValue.getValue() == null) {
      throw new MissingLevelException(extractionExpression);
    }

    Class<?> valueType = valuePartConfiguredValue.getDataType().getType();
    // Only String results are matched against value ids; any other type fails with
    // UnknownLevelValueException carrying its toString form.
    if (valueType != null && String.class.isAssignableFrom(valueType)) {
      final String stringValue = (String) valuePartConfiguredValue.getValue();
      return values.stream()
          .filter(v -> v.getId().equals(stringValue))
          .findAny()
          .orElseThrow(() -> new UnknownLevelValueException(extractionExpression, stringValue));
    } else {
      throw new UnknownLevelValueException(extractionExpression, valuePartConfiguredValue.getValue().toString());
    }
  }

  private String keywordSafeName(String parameterName) {
    return parameterName + "_";
  }

}
