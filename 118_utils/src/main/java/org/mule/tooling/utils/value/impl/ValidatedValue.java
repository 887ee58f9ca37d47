/*
 * Passes a source value's result through a predicate, so a present result that fails it becomes
 * empty. not() returns a new instance over the same source with the negated predicate.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Predicate;

import org.mule.tooling.utils.value.PredicatedValue;
import org.mule.tooling.utils.value.Value;

public class ValidatedValue<T> extends DecoratedValue<T, T> implements PredicatedValue<T> {

  private final Predicate<T> validator;

  public ValidatedValue(Value<T> source, Predicate<T> validator) {
    super(source);
    this.validator = validator;
  }

  @Override
  protected Optional<T> decorate(Optional<T> original) {
    // An empty result stays empty without the predicate being called.
    return original.filter(validator);
  }

  @Override
  public ValidatedValue<T> not() {
    return new ValidatedValue<>(getSource(), validator.negate());
  }
}
