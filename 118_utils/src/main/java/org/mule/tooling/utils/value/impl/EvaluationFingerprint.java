package org.mule.tooling.utils.value.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.mule.tooling.utils.value.EvaluationContext;

/**
 * Snapshot of the {@link EvaluationRequest}'s {@link Value} computations result.
 * 
 * This may be compared against a newer snapshot to denote changes.
 * @see CachedValue for a {@link Value} wrapper based on {@link EvaluationFingerprint}
 */
public abstract class EvaluationFingerprint {
	
	/**
	 * One tracked input of an evaluation: a key, a provider that re-reads the value now, and the
	 * value seen when tracked. Equality and hash use only key and snapshot, never the provider.
	 */
	public static class Atom {

		final Object key;
		private final Supplier<Optional<?>> valueProvider;
		Optional<?> valueSnapshot;
		
		public Atom(Object key, Supplier<Optional<?>> valueProvider, Optional<?> valueSnapshot) {
			this.key = key;
			this.valueProvider = valueProvider;
			this.valueSnapshot = valueSnapshot;
		}

		public Atom(Object key, Supplier<?> valueProvider) {
			// The supplier runs once here to take the snapshot, so building an Atom this way
			// triggers one computation. A null result becomes an empty Optional.
			this(key, () -> Optional.ofNullable(valueProvider.get()), Optional.ofNullable(valueProvider.get()));
		}

		public Object getKey() {
			return key;
		}
		
		@Override
		public String toString() {
			return key + " = " + valueSnapshot.orElse(null);
		}

		public Optional<?> getCurrentValue() {
			return valueProvider.get();
		}

		public Optional<?> getValueSnapshot() {
			return valueSnapshot;
		}

		
		/**
		 * Keeps key and provider and only swaps the snapshot, so the new Atom still re-reads the
		 * same source.
		 */
		Atom updated(Optional<?> newSnapshot) {
			return new Atom(key, valueProvider, newSnapshot);
		}

		public Atom recompute() {
			return updated(getCurrentValue());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			result = prime * result + ((valueSnapshot == null) ? 0 : valueSnapshot.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Atom other = (Atom) obj;
			if (key == null) {
				if (other.key != null)
					return false;
			} else if (!key.equals(other.key))
				return false;
			if (valueSnapshot == null) {
				if (other.valueSnapshot != null)
					return false;
			} else if (!valueSnapshot.equals(other.valueSnapshot))
				return false;
			return true;
		}
		
		
	}
	
	
	/**
	 * Keyed by Atom key: tracking a second Atom with an equal key replaces the first. A
	 * LinkedHashMap keeps the first insertion position of that key.
	 */
	protected final Map<Object, Atom> atoms;
	
	
	protected EvaluationFingerprint() {
		this.atoms = new LinkedHashMap<>();
	}
	
	/**
	 * The given map is used as is, so two fingerprints built from one map share and see each
	 * other's tracked atoms.
	 */
	protected EvaluationFingerprint(Map<Object, Atom> atoms) {
		this.atoms = atoms;
	}
		
	
	public void trackValue(Atom toTrack) {
		atoms.put(toTrack.key, toTrack);
	}
	
	Atom getAtom(Atom sameAtom) {
		return atoms.get(sameAtom.key);
	}
	
	public Map<Object, Atom> getAtoms() {
		return atoms;
	}
		
	/**
	 * Returns true if {@link Value} computation results match snapshots in current {@link EvaluationRequest}. 
	 * Since some entries may be {@link CachedValue}s, {@link Value} resolution may be complex, so this method
	 * may be costly. Ideally invoke this only when deemed necessary.
	 */
	public abstract boolean isUpToDate();
	

	
	/**
	 * Updates this snapshot with previously tracked information.
	 */
	public abstract EvaluationFingerprint take(EvaluationContext context);
	
	/**
	 * Base {@link EvaluationFingerprint} creates no debug messages.
	 */
	public void explain(EvaluationContext.Debugger debugger, EvaluationFingerprint latestFingerprint) {
		// Nothing to do here
	}
	
}
