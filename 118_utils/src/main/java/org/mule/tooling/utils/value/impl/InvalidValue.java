/*
 * A value whose computation always throws a RuntimeException carrying the supplied message; the
 * context then wraps it into a ValueException.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Supplier;

import org.mule.tooling.utils.value.EvaluationContext;

public class InvalidValue<O> extends AbstractValue<O> {

	private Supplier<String> error;
	
	public InvalidValue(Supplier<String> error) {
		this.error = error;
	}
	
	@Override
	public Optional<O> compute(EvaluationContext context) {
		throw new RuntimeException(this.error.get());
	}

	/**
	 * The message supplier is called only when the value is computed.
	 */
	public static <O> InvalidValue<O> value() {
		return new InvalidValue<>(() -> "Could not compute value");
	}	


}
