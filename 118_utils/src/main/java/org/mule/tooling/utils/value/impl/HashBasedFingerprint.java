/*
 * Caches an evaluation's tracked atoms together with one int hash of their values, and detects
 * change by recomputing that hash from each atom's current value. The hash starts at 1, so an
 * empty fingerprint is always up to date.
 */
package org.mule.tooling.utils.value.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.tooling.utils.value.EvaluationContext;

public class HashBasedFingerprint extends EvaluationFingerprint {

	static final int INITIAL_HASH = 1;

	protected final int hash;

	protected HashBasedFingerprint(Map<Object, Atom> atoms, int hash) {
		super(atoms);
		this.hash = hash;
	}

	public HashBasedFingerprint() {
		this.hash = INITIAL_HASH;
	}

	public boolean isUpToDate() {
		int computedHash = computeHash(this.atoms, Atom::getCurrentValue);
		boolean isUpToDate = this.hash == computedHash;
		return isUpToDate;
	}
	
	/**
	 * Each atom adds to the running total, so the iteration order does not change the result. For
	 * example, an atom with key hash 2 and value hash 3 gives 1 + 31 * (31 * 2 + 3) = 2016.
	 */
	protected static int computeHash(Map<Object, Atom> atoms, Function<Atom, Object> valueSupplier) {
		int computedHash = INITIAL_HASH;
		for (Atom current : atoms.values()) {
			computedHash = updateHash(computedHash, current, valueSupplier);
		}
		return computedHash;
	}

	private static int updateHash(int originalHash, Atom toEvaluate, Function<Atom, Object> valueSupplier) {
		int newHash = originalHash;
		Object key = toEvaluate.getKey();
		int keyHash = key.hashCode();
		newHash = keyHash;
		Object value = valueSupplier.apply(toEvaluate);
		// The value here is the Optional from getCurrentValue, so an absent value hashes to 0.
		int valueHash = value.hashCode();
		newHash = 31 * newHash + valueHash;
		return originalHash + 31 * newHash;
	}

	@Override
	public EvaluationFingerprint take(EvaluationContext context) {
		// The new fingerprint shares this atoms map and stores the hash of the current values
		// rather than the snapshots.
		return new HashBasedFingerprint(this.atoms, computeHash(this.atoms, Atom::getCurrentValue));
	}

	
	public String toString() {
		return hash + " - " + atoms;
	}
	
	protected Map<Object, Atom> recomputedAtoms() {
		// Keeps the map's order and gives each atom a fresh snapshot; the merge function is never
		// used because the source keys are already unique.
		return atoms.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().recompute(), (a, b) -> a, LinkedHashMap::new));
	}	
	
}
