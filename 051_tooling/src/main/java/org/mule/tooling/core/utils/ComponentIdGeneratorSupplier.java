/*
 * Wraps the generator injected at construction as a Supplier, returning that same instance from
 * every get() call.
 */
package org.mule.tooling.core.utils;

import java.util.function.Supplier;

import jakarta.inject.Inject;

import org.mule.tooling.model.messageflow.ComponentIdGenerator;

/**
 * Supplies the component id generator of the studio context.
 */
public class ComponentIdGeneratorSupplier implements Supplier<ComponentIdGenerator> {

  private final ComponentIdGenerator generator;

  /**
   * EclipseContextHelper.create picks this constructor and takes the generator from the context by
   * its type.
   */
  @Inject
  public ComponentIdGeneratorSupplier(ComponentIdGenerator generator) {
    this.generator = generator;
  }

  @Override
  public ComponentIdGenerator get() {
    return generator;
  }
}
