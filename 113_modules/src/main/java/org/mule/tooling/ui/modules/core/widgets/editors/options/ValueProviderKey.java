package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Identifies one value provider request: the provider, the element it is asked for and the values of
 * its prerequisites. Two keys are equal when all three are, so a cached answer is reused only for
 * the same inputs.
 */
public final class ValueProviderKey {

  private final String providerName;
  private final String elementId;
  private final Map<String, String> parameters;

  private ValueProviderKey(String providerName, String elementId, Map<String, String> parameters) {
    this.providerName = providerName;
    this.elementId = elementId;
    this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
  }

  public static ValueProviderKeyBuilder builder(String providerName) {
    return new ValueProviderKeyBuilder(providerName);
  }

  public String getProviderName() {
    return providerName;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ValueProviderKey)) {
      return false;
    }
    ValueProviderKey other = (ValueProviderKey) obj;
    return Objects.equals(providerName, other.providerName) && Objects.equals(elementId, other.elementId)
        && parameters.equals(other.parameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(providerName, elementId, parameters);
  }

  @Override
  public String toString() {
    return providerName + "@" + elementId + parameters;
  }

  public static final class ValueProviderKeyBuilder {

    private final String providerName;
    private String elementId;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private ValueProviderKeyBuilder(String providerName) {
      this.providerName = providerName;
    }

    /** A later call replaces the element id. */
    public ValueProviderKeyBuilder withElementId(String elementId) {
      this.elementId = elementId;
      return this;
    }

    public ValueProviderKeyBuilder withParameter(String name, String value) {
      parameters.put(name, value);
      return this;
    }

    public ValueProviderKey build() {
      return new ValueProviderKey(providerName, elementId, parameters);
    }
  }
}
