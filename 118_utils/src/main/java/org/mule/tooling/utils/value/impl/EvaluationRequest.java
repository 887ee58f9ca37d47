package org.mule.tooling.utils.value.impl;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * Per-evaluation state: whether cached values are bypassed and the fingerprint collecting every
 * value tracked while the evaluation runs.
 */
public class EvaluationRequest {
	
	private final boolean ignoreCachedValues;
	private final EvaluationFingerprint fingerprint;
	
	public EvaluationRequest(boolean ignoreCachedValues, EvaluationFingerprint fingerprint) {
		this.fingerprint = fingerprint;
		this.ignoreCachedValues = ignoreCachedValues;
	}
	
	/**
	 * Tracks 'done' {@link Value} computation in current tracking process.
	 * @see DebuggableEvaluationFingerprint#trackValue(EvaluationFingerprint.Atom) 
	 */
	public void trackValue(EvaluationFingerprint.Atom atom) {
		fingerprint.trackValue(atom);
	}
	
	/**
	 * Returns a updated fingerprint for this tracking process 
	 */
	public EvaluationFingerprint takeFingerprint(EvaluationContext context) {
		return fingerprint.take(context);
	}

	@Override
	public String toString() {
		// Prints "caching=true" when cached values are honoured, which is the opposite of the
		// flag.
		return "caching=" + !ignoreCachedValues;
	}
	
	public boolean ignoreCachedValues() {
		return ignoreCachedValues;
	}
	
	
}
