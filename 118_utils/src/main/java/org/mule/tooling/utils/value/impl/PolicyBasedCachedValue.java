/*
 * A cached value that uses a list of cache policies to decide when its entry is stale and tells
 * each policy when a recomputation succeeds.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;
import org.mule.tooling.utils.value.caching.CachePolicy;

public class PolicyBasedCachedValue<T> extends CachedValue<T> {

	private final List<CachePolicy<T>> policies;

	public PolicyBasedCachedValue(Value<T> source, CachePolicy<T> policy) {
		super(source);
		this.policies = Arrays.asList(policy);
	}

	public PolicyBasedCachedValue(Value<T> source, List<CachePolicy<T>> policies) {
		super(source);
		this.policies = policies;
	}

	@Override
	public boolean isStale(EvaluationContext context, T value) {
		for (CachePolicy<T> current : this.policies) {
			if (current.isStale(value, context)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Optional<T> recompute(EvaluationContext context) {
		Optional<T> recomputed = super.recompute(context);
		// Policies are told of the update in list order, and only when a value is present. An
		// empty recomputation is returned without notifying them.
		if (recomputed.isPresent()) {
			for (CachePolicy<T> current : this.policies) {
				current.updated(recomputed, context);
			}
			return recomputed;
		} else {
			return recomputed;
		}
	}

}
