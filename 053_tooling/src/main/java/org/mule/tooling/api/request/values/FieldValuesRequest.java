/*
 * An immutable request naming the component declaration, the value provider and the target
 * selector of one field; the constructor fixes all three and the getters return them unchanged.
 */
package org.mule.tooling.api.request.values;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;

/**
 * Asks for the values of one field, named by its target selector, of a component's parameter.
 */
public final class FieldValuesRequest {

  /**
   * Typed with a wildcard, so a component declaration of any kind fits, whatever its own generic
   * parameter.
   */
  private final ComponentElementDeclaration<?> componentElementDeclaration;
  private final String providerName;
  private final String targetSelector;

  public FieldValuesRequest(ComponentElementDeclaration<?> componentElementDeclaration, String providerName,
                            String targetSelector) {
    this.componentElementDeclaration = componentElementDeclaration;
    this.providerName = providerName;
    this.targetSelector = targetSelector;
  }

  public ComponentElementDeclaration<?> getComponentElementDeclaration() {
    return componentElementDeclaration;
  }

  public String getProviderName() {
    return providerName;
  }

  public String getTargetSelector() {
    return targetSelector;
  }
}
