/*
 * Adds to the hash-based fingerprint a root Value for labelling and a textual diff against a later
 * fingerprint, sent to a debugger as added, removed and changed atoms. take builds a new instance
 * from recomputed atoms, hashing their value snapshots, and keeps the same root Value.
 */
package org.mule.tooling.utils.value.impl;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.tooling.utils.value.EvaluationContext;
import org.mule.tooling.utils.value.Value;

/**
 * An {@link EvaluationFingerprint} that uses a hash function to calculate the fingerprint over the metadata collected during the
 * actual evaluation.
 *
 * <p>
 * Furthermore, this implementation also gives the possibility to be visualized for a developer to understand changes in its
 * context before and after a {@link Value} evaluation.
 *
 *
 */
public class DebuggableEvaluationFingerprint extends HashBasedFingerprint {

  /**
   * Passed on by take and used to prefix toString.
   */
  private Value<?> rootValue;

  public DebuggableEvaluationFingerprint(final Value<?> value) {
    rootValue = value;
  }

  private DebuggableEvaluationFingerprint(final Value<?> rootValue, final Map<Object, EvaluationFingerprint.Atom> atoms,
                                          final int hash) {
    super(atoms, hash);
    this.rootValue = rootValue;
  }

  @Override
  public DebuggableEvaluationFingerprint take(final EvaluationContext context) {
    Map<Object, EvaluationFingerprint.Atom> newAtoms = recomputedAtoms();
    return new DebuggableEvaluationFingerprint(rootValue, newAtoms,
                                               computeHash(newAtoms, EvaluationFingerprint.Atom::getValueSnapshot));
  }

  @Override
  public void explain(final EvaluationContext.Debugger debugger, final EvaluationFingerprint latestFingerprint) {
    // When up to date, only a short notice is shown and no diff is built.
    if (isUpToDate()) {
      debugger.show("UP TO DATE!"::toString);
    } else {

      // Keys only in the later fingerprint; with this {a,b} and later {b,c}, added is {c} and
      // removed is {a}.
      Set<Object> addedKeys = new LinkedHashSet<>(latestFingerprint.atoms.keySet());
      addedKeys.removeAll(atoms.keySet());

      Set<Object> removedKeys = new LinkedHashSet<>(atoms.keySet());
      removedKeys.removeAll(latestFingerprint.atoms.keySet());

      // Removing the added keys leaves keys common to both, so atoms.get(key) finds an entry; of
      // these, only keys whose snapshots differ are kept.
      Set<Object> changedKeys = new LinkedHashSet<>(latestFingerprint.atoms.keySet());
      changedKeys.removeAll(addedKeys);
      changedKeys.removeIf(key -> atoms.get(key).valueSnapshot.equals(latestFingerprint.atoms.get(key).valueSnapshot));

      // Keys absent from the given map are dropped instead of printed as null.
      BiFunction<Set<Object>, Map<Object, EvaluationFingerprint.Atom>, Stream<EvaluationFingerprint.Atom>> keysToAtoms =
          (keys, map) -> keys.stream().map(map::get).filter(Objects::nonNull);
      Function<Stream<EvaluationFingerprint.Atom>, String> streamToString =
          stream -> stream.map(Object::toString).collect(Collectors.joining("\n"));
      BiFunction<Set<Object>, Map<Object, EvaluationFingerprint.Atom>, String> keysToAtomString =
          keysToAtoms.andThen(streamToString);

      // Added atoms are read from the later fingerprint and removed ones from this one, the only
      // map holding each.
      debugger.show("*** Added:\n" + keysToAtomString.apply(addedKeys, latestFingerprint.atoms));
      debugger.show("*** Removed:\n" + keysToAtomString.apply(removedKeys, atoms));

      // Each changed key prints its snapshot from this fingerprint as Before and from the later
      // one as After.
      String changedValues = keysToAtoms.apply(changedKeys, atoms)
          .map(atom -> atom.key + "\n" +
              "\tBefore: " + atom.valueSnapshot + "\n" +
              "\tAfter: " + latestFingerprint.getAtom(atom).valueSnapshot)
          .collect(Collectors.joining("\n"));
      debugger.show("*** Changed:\n" + changedValues);

    }
  }

  @Override
  public String toString() {
    // Prefixes the inherited text with the root Value's string form.
    return rootValue.toString() + super.toString();
  }

}
