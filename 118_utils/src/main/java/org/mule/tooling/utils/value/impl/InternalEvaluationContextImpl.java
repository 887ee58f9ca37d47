package org.mule.tooling.utils.value.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.primitives.Primitives;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.EvaluationDebugger;
import org.mule.tooling.utils.value.Value;
import org.mule.tooling.utils.value.ValueException;

/**
 * Tracks the calls to the outbound requests and performs the values computation
 * 
 */
public abstract class InternalEvaluationContextImpl<O extends EvaluationContext.OutboundRequests> implements EvaluationContext {

	
	private O outboundRequests;
	private EvaluationDebugger.Factory debuggerSupplier = EvaluationDebugger::noOpDebugger;
	/**
	 * Debugger and request are per thread, so concurrent evaluations don't mix tracking, while the
	 * caches and metadata are shared.
	 */
	private ThreadLocal<EvaluationDebugger> debugger = new ThreadLocal<>();
	private ValueComputer computer = this::doCompute;
	private FingerprintProvider fingerprintProvider = this::newHashBasedFingerprint;
	private ThreadLocal<EvaluationRequest> evaluationRequest = new ThreadLocal<>();
	private Map<Object, Object> valueMetadata = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Bounded at 200 entries. An evicted fingerprint simply forces a full reevaluation on the next
	 * evaluate.
	 */
	private Cache<Value<?>, EvaluationFingerprint> cachedFingerprints = CacheBuilder.newBuilder()
			.initialCapacity(20)
			.maximumSize(200)
			.build();
	private Cache<Value<?>, Object> cachedValues = CacheBuilder.newBuilder()
			.initialCapacity(20)
			.maximumSize(200)
			.build();
	
	protected InternalEvaluationContextImpl(O outboundRequests) {
		// Every call on the outbound object goes through trackRequest, which is how outbound reads
		// become fingerprint atoms.
		this.outboundRequests = OutboundInvocationHandler.monitor(outboundRequests, this::trackRequest);
	}
	
	@Override
	public <EC extends EvaluationContext> EC debugging(EvaluationDebugger.Factory factory) {
		// A disabled factory leaves the no-op debugger and plain computation in place.
		if (factory.isEnabled()) {
			this.debuggerSupplier = factory;
			this.computer = this::monitorComputation;
			this.fingerprintProvider = this::newDebuggableFingerprint;
		}
		return (EC) this;
	}
	
	
	private EvaluationRequest currentRequest() {
		return evaluationRequest.get();
	}
	
	/**
	 * Method invocation handler that stores any method invoked on {@link #outboundRequests} instance 
	 * 
	 * @see OutboundInvocationHandler
	 */
    private void trackRequest(Method method, Supplier<Object> valueComputer, Object valueSnapshot) {
    	if (debugger.get() != null) {
    		debugger.get().addDescription(method.getName());
    	}
		if (evaluationRequest.get() == null) {
			// Values are monitored only during evaluations
			return;
		}
		// If it is a basic  type we are interested in tracking it
    	if (isBasicValue(valueSnapshot)) {
    		// Keyed by Method alone, so calls to one method with different arguments share one
    		// atom and the latest call wins.
    		this.evaluationRequest.get().trackValue(new EvaluationFingerprint.Atom(method, () -> Optional.ofNullable(valueComputer.get()), Optional.ofNullable(valueSnapshot)));
    	}
		
	}

    /**
     * Determines if the given value can be tracked by us
     */
	private boolean isBasicValue(Object value) {
    	// We track a value only if:
    	if (value == null) {
    		// It is explicitly present
    		return false;
    	}
		if (value instanceof Collection) {
			// Only the first element decides for the whole collection; an empty collection counts
			// as trackable.
			Collection<?> asCollection = (Collection<?>) value;
			// This is a collection and its contents is something we can track
			return asCollection.isEmpty() ? true : isBasicValue(asCollection.iterator().next());
		}
		// It is a primitive/String
		else if (value instanceof CharSequence 
				|| Primitives.allWrapperTypes().contains(value.getClass())) { 
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The context is in ignore cached value state 
	 */
	@Override
	public boolean ignoreCachedValues() {
		// Valid only during an evaluation; outside one, currentRequest() is null and this throws
		// NullPointerException.
		return currentRequest().ignoreCachedValues();
	}
	
	@Override
	public <R> Optional<R> evaluateUpstream(Value<R> toEvaluate) {
		ensureUnderEvaluation();
		return performComputation(toEvaluate);
	}
	
	/**
	 * Ensure there is a currently active {@link EvaluationRequest} and throws an exception if there is none
	 */
	private void ensureUnderEvaluation() {
		if (evaluationRequest.get() == null) {
			throw new IllegalStateException("may only be invoked during evaluation");
		}
	}
	
	/**
	 * Performs the given {@link Value} their evaluation.
	 * <p>
	 * It will handle any not understood exception and:
	 * <ul>
	 * <li>if it is a {@link ValueException} it will be forwarded</li>
	 * <li>otherwise will be wrapped into a {@link ValueException}</li>
	 * </ul>
	 * If the computed {@link Value} is trivial, its only interesting because we hold a reference to it, then
	 * we will track it on the {@link #currentRequest()} snapshot
	 * 
	 * @param toEvaluate the value to evaluate
	 */
	private <R> Optional<R> performComputation(Value<R> toEvaluate) {
		try {
			Optional<R> result = computer.compute(toEvaluate);
			// Reached only on success, so a failing computation tracks nothing for that value.
			updateFingerprint(toEvaluate, result);
			return result;
		} catch (RuntimeException e) {
			// ValueExceptions pass through unchanged so exception-handling values upstream see the
			// original cause.
			if (e instanceof ValueException) {
				throw e;
			} else {
				throw new ValueException(e);
			}
		}
	}

	private <R> void updateFingerprint(Value<R> beingComputed, Optional<R> result) {
		if (beingComputed.isTrivial()) {
			// The provider re-runs compute against this context. During a staleness check no
			// request is active, so a trivial value that calls evaluateUpstream throws, and the
			// fingerprint counts as stale.
			currentRequest().trackValue(new EvaluationFingerprint.Atom(beingComputed, () -> beingComputed.compute(this), result));
		}
	}

	/**
	 * If there is a cached value for which not decided to be stale then it will be returned, otherwise it will be recomputed
	 */
	@Override
	public <R> Optional<R> evaluate(Value<R> toEvaluate) {
		// Must be set before the staleness check, which reports through this debugger.
		this.debugger.set(this.debuggerSupplier.newDebugger());
		boolean ignoreCachedValues = shouldReevaluate(toEvaluate);
		return ignoreCachedValues ? reevaluate(toEvaluate) : evaluateFromCache(toEvaluate);
	}

	private boolean shouldReevaluate(Value<?> toEvaluate) {
		try {
			return Optional
						.ofNullable((EvaluationFingerprint)this.cachedFingerprints.getIfPresent(toEvaluate))
						.map(fingerprint -> shouldReevaluate(toEvaluate, fingerprint))
						.orElse(true);
		} catch (RuntimeException e) {
			this.debugger.get().show("stale due to exception"::toString, e::toString);
			return true;
		}
	}

	/**
	 * Determines if the given cached fingerprint is not stale
	 * @param toEvaluate the {@link Value} to resolve
	 * @param cachedFingerprint its latest recorded fingerprint state
	 * @return true if evaluation should be performed, false if cached value is up to date
	 */
	private boolean shouldReevaluate(Value<?> toEvaluate, EvaluationFingerprint cachedFingerprint) {
		Boolean isUpToDate = isFingerprintUpToDate(toEvaluate, cachedFingerprint);
		if (!isUpToDate) {
			// take(this) recomputes the hash from current values only so explain can compare old
			// and new.
			cachedFingerprint.explain(this.debugger.get(), cachedFingerprint.take(this));
		}
		return !isUpToDate;
	}
	
	private Boolean isFingerprintUpToDate(Value<?> toEvaluate, EvaluationFingerprint cachedFingerprint) {
		try {
			return cachedFingerprint.isUpToDate();
		} catch (RuntimeException e) {
			// Any failure while re-reading tracked values is treated as stale rather than
			// propagated.
			return false;
		}
	}

	/**
	 * Returns the cached value for given {@link Value} 
	 */
	private <R> Optional<R> evaluateFromCache(Value<R> toEvaluate) {
		// Values may use their cached results here. The cached fingerprint is left untouched, so
		// it keeps the one recorded at the last reevaluation.
		EvaluationRequest request = new EvaluationRequest(false, fingerprintProvider.create(toEvaluate));
		Optional<R> requestResult = handleRequest(toEvaluate, request);
		return requestResult;
	}

	EvaluationFingerprint newFingerprint(Value<?> rootValue) {
		return fingerprintProvider.create(rootValue);
	}
	
	private EvaluationFingerprint newHashBasedFingerprint(Value<?> rootValue) {
		return new HashBasedFingerprint();	
	}

	private EvaluationFingerprint newDebuggableFingerprint(Value<?> rootValue) {
		return new DebuggableEvaluationFingerprint(rootValue);	
	}

	
	@Override
	public void cacheResult(Value<?> value, Optional<?> newValue) {
		// The Optional must be present; an empty one throws NoSuchElementException.
		this.cachedValues.put(value, newValue.get());
	}
	
	@Override
	public <R> Optional<R> getCachedResult(Value<R> value) {
		// An absent entry and a never-cached value both come back empty.
		return Optional.ofNullable((R) this.cachedValues.getIfPresent(value));
	}
	
	@Override
	public void invalidateCachedResult(Value<?> value) {
		this.cachedValues.invalidate(value);
	}

	/**
	 * Recomputes forcefully the given {@link Value}. Its resulting fingerprint will be cached
	 */
	private <R> Optional<R> reevaluate(Value<R> toEvaluate) {
		EvaluationRequest request = new EvaluationRequest(true, fingerprintProvider.create(toEvaluate));
		Optional<R> result = handleRequest(toEvaluate, request);
		// Taken after the computation so it includes every atom tracked during it.
		EvaluationFingerprint fingerprint = request.takeFingerprint(this);
		this.cachedFingerprints.put(toEvaluate, fingerprint);
		return result;
	}

	/**
	 * Sets the given request as the current {@link EvaluationRequest} of this instance and evaluates the given {@link Value}
	 */
	private <R> Optional<R> handleRequest(Value<R> toEvaluate, EvaluationRequest request) {
		// A top-level evaluate must not be nested on one thread; nested values go through
		// evaluateUpstream.
		assert evaluationRequest.get() == null;
		this.evaluationRequest.set(request);
		this.debugger.get().show(">>>>"::toString, request::toString);
		try {
			return performComputation(toEvaluate);
		} finally {
			// Cleared even on failure so the thread doesn't stay in evaluation state and break the
			// next evaluate.
			this.evaluationRequest.remove();
			this.debugger.get().show("<<<<"::toString);
		}
	}

	private <R> Optional<R> doCompute(Value<R> toEvaluate) {
		return toEvaluate.compute(this);
	}

	private <R> Optional<R> monitorComputation(Value<R> toEvaluate) {
		return this.debugger.get().monitorComputation(toEvaluate, () -> doCompute(toEvaluate));
	}
	
	@Override
	public O outbound() {
		return this.outboundRequests;
	}
	
	@Override
	public <X> X getMetadata(Object key, Supplier<X> defaultValue) {
		// The default is stored on first access; later calls return it regardless of their
		// default. The cast is unchecked.
		return (X)this.valueMetadata.computeIfAbsent(key, value -> defaultValue.get());
	}
	
	@Override
	public void setMetadata(Object key, Object newValue) {
		valueMetadata.put(key, newValue);
	}
	
	
	
	private static interface ValueComputer {
		<R> Optional<R> compute(Value<R> toEvaluate);
	}
	
	private static interface FingerprintProvider {
		EvaluationFingerprint create(Value<?> rootValue);
	}
}
