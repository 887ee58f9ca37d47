/*
 * Maps a component model to its component type; the argument is not read, and the UNKNOWN constant
 * is returned for every model.
 */
package org.mule.runtime.config.spring.internal.dsl.spring;

import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.config.spring.api.dsl.model.ComponentModel;

// TODO Implement type resolution
public final class ComponentModelHelper {

  public static TypedComponentIdentifier.ComponentType resolveComponentType(ComponentModel componentModel) {
    return TypedComponentIdentifier.ComponentType.UNKNOWN;
  }
}
