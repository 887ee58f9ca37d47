/*
 * Evaluates an upstream Value and, when that throws a ValueException whose cause passes the
 * filter, lets a subclass supply a fallback result; other failures are rethrown unchanged.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Predicate;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;
import org.mule.tooling.utils.value.ValueException;

// TODO: Rename it.
abstract class AbstractExceptionHandlingValue<E extends Throwable, R> extends DownstreamValue<R, R> {

  private Predicate<E> filter;

  public AbstractExceptionHandlingValue(final Value<R> upstream, final Predicate<E> filter) {
    super(upstream);
    this.filter = filter;
  }

  @SuppressWarnings("unchecked") // For handling exceptions in runtime
  @Override
  public Optional<R> compute(EvaluationContext context) {
    try {
      return evaluateUpstream(context);
    } catch (ValueException e) {
      // The filter is given the wrapped cause, not the ValueException itself.
      if (filter.test((E) e.getCause())) {
        return handleException(context, e);
      } else {
        throw e;
      }
    }
  }

  /**
   * Called only for matching causes, with the full ValueException so the cause stays reachable.
   */
  protected abstract Optional<R> handleException(EvaluationContext context, ValueException exception);

}
