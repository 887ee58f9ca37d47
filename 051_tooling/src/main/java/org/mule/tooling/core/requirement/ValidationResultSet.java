/*
 * Wraps a map from each requirement to its validation result and answers questions about it:
 * iteration over the entries, the failed and passed entries as pairs, and whether everything
 * passed. The map is stored as given, so later changes to it show up in every query.
 */
package org.mule.tooling.core.requirement;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.utils.Pair;

public class ValidationResultSet implements Iterable<Entry<Requirement, ValidationResult>> {

    private final Map<Requirement, ValidationResult> results;

    public ValidationResultSet(Map<Requirement, ValidationResult> results) {
        this.results = results;
    }

    public Iterator<Entry<Requirement, ValidationResult>> iterator() {
        return results.entrySet().iterator();
    }

    /**
     * Collects entries whose result is not successful, in the map's iteration order; an empty map
     * gives an empty list.
     */
    public List<Pair<Requirement, ValidationResult>> getUnsuccessfulRequirements() {

        List<Pair<Requirement, ValidationResult>> errors = Lists.newArrayList();
        Set<Entry<Requirement, ValidationResult>> entrySet = results.entrySet();

        for (Entry<Requirement, ValidationResult> entry : entrySet) {
            if (!entry.getValue().isSuccessful()) {
                errors.add(Pair.fromEntry(entry));
            }
        }
        return errors;
    }

    /**
     * The counterpart of getUnsuccessfulRequirements: together the two split every entry into
     * exactly one of the two lists.
     */
    public List<Pair<Requirement, ValidationResult>> getSuccessfulRequirements() {
        List<Pair<Requirement, ValidationResult>> successes = Lists.newArrayList();
        Set<Entry<Requirement, ValidationResult>> entrySet = results.entrySet();
        for (Entry<Requirement, ValidationResult> entry : entrySet) {
            if (entry.getValue().isSuccessful()) {
                successes.add(Pair.fromEntry(entry));
            }
        }
        return successes;
    }

    /**
     * Stops at the first failure; an empty map counts as all passed and returns true.
     */
    public boolean allPassed() {
        boolean allPassed = true;
        Collection<ValidationResult> values = results.values();
        for (ValidationResult validationResult : values) {
            if (!validationResult.isSuccessful()) {
                allPassed = false;
                break;
            }
        }
        return allPassed;
    }
}
