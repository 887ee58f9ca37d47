package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Function;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * A {@link Value} implementation that is computed from an external input {@link EvaluationContext.OutboundRequests} bean
 */
public class ExternalValue<O extends EvaluationContext.OutboundRequests,R> extends AbstractValue<R> {

	/**
	 * Applied to the outbound proxy, so every outbound call it makes is tracked by the context.
	 */
	private final Function<O, R> computer;
	private final boolean trivial;
	
	/**
	 * @param computer function that for each input {@link EvaluationContext.OutboundRequests} instance computes the value produced by this instance
	 */
	public ExternalValue(Function<O, R> computer, boolean isTrivial) {
		this.computer = computer;
		this.trivial = isTrivial;
	}
	

	@Override
	public Optional<R> compute(EvaluationContext context) {
		// Unchecked cast: the context's outbound object must really be an O. A null result from
		// the computer becomes an empty Optional.
		R computedValue = computer.apply((O)context.outbound());
		return Optional.ofNullable(computedValue);
	}

	
	
	@Override
	public boolean isTrivial() {
		// When true, the context tracks this value itself in the fingerprint and re-runs it on
		// each staleness check.
		return trivial;
	}
}
