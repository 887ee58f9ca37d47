package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;
import org.mule.tooling.utils.value.ValueException;

/**
 * Wraps a given {@link Value} and handles any {@link ValueException} from given cause type notifying it via the given handler and 
 * then returning the result computed from a given fallback {@link Value}. 
 * 
 *
 * @param <E> the type of the specified cause
 * @param <R> the type of the successfully computed value.
 */
public class FallbackValue<E extends Throwable, R> extends ExceptionHandlingValue<E, R> {

	
	private final Value<R> fallbackSource;

	/**
	 * @param source                           main source that is attempted first, if it throws an exception of given cause type
	 * @param filter							a way to filter matching exceptions
	 * @param handler                          the handler that will be notified when an exception of the cause is thrown on the main source
	 * @param fallbackSource                   a fallback {@link Value} that will be used to get the result if original source throws error
	 */
	public FallbackValue(Value<R> source, Predicate<E> filter, BiConsumer<E, EvaluationContext> handler, Value<R> fallbackSource) {
		super(source, filter, handler);
		this.fallbackSource = fallbackSource;
	}
	
	
	@Override
	protected Optional<R> handleException(EvaluationContext context, ValueException e) {
		// The handler runs first. If it throws, the fallback is never evaluated.
		super.handleException(context, e);
		// Evaluated within the current request, so the fallback's tracked values join the same
		// fingerprint. Its failures propagate as ValueException.
		return context.evaluateUpstream(fallbackSource);
	}
}
