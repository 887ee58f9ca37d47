package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;
import org.mule.tooling.utils.value.ValueException;

/**
 * Wraps a given {@link Value} and handles any {@link ValueException} that extends the specified cause
 * 
 * @param <E> the type of the specified cause
 * @param <R> the type of the successfully computed value.
 */
public class ExceptionHandlingValue<E extends Throwable, R>  extends AbstractExceptionHandlingValue<E, R> {

	/**
	 * Empty when no handler is given; matching exceptions are then silently turned into an empty
	 * result.
	 */
	private final Optional<BiConsumer<E, EvaluationContext>> handler;
	
	public ExceptionHandlingValue(Value<R> source, Predicate<E> filter, BiConsumer<E, EvaluationContext> handler) {
		super(source, filter);
		this.handler = Optional.ofNullable(handler);
	}

	@Override
	protected Optional<R> handleException(EvaluationContext context, ValueException e) {
		// The cause is cast unchecked to E; the handler receives the wrapped cause, not the
		// ValueException itself.
		handler.ifPresent(handler -> handler.accept((E) e.getCause(), context));
		//If handler did not throw an exception then we consider we recovered but got no meaningful data
		return Optional.empty();
	}
}
