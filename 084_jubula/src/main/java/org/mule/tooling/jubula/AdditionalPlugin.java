/*
 * A Maven dependency that also carries a target, which may only be "aut", "jubula" or "server".
 * The setter checks a value when it is set, and the getter checks it again when read. An unset
 * target reads as "aut", and an invalid value throws a RuntimeException.
 */
package org.mule.tooling.jubula;

import java.util.Arrays;
import java.util.List;

import org.apache.maven.model.Dependency;

public class AdditionalPlugin extends Dependency {

    private static final long serialVersionUID = -72232312626189766L;

    public static enum Target {
        AUT, JUBULA, SERVER
    }

    /**
     * The lowercase names of Target, matched case-sensitively, so "AUT" is rejected.
     */
    private List<String> possibleTargetValues = Arrays.asList(
            Target.AUT.toString().toLowerCase(),
            Target.JUBULA.toString().toLowerCase(),
            Target.SERVER.toString().toLowerCase()
            );

    private String target;

    public String getTarget() {

        return validatedTarget(target == null ? Target.AUT.toString().toLowerCase() : target);
    }

    private String validatedTarget(String target) {
        // A null target is not in the list, so setTarget(null) throws rather than falling back to
        // the "aut" default.
        if (!possibleTargetValues.contains(target)) {
            throw new RuntimeException("Invalid value for target attribute: " + target
                    + ". Possible values are: " + possibleTargetValues);
        }
        return target;
    }

    public void setTarget(String target) {
        this.target = validatedTarget(target);
    }
}
