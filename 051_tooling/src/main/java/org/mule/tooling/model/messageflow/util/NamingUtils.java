package org.mule.tooling.model.messageflow.util;

import java.util.Set;

/**
 * Utilities to find available names based on a set of names already used.
 *
 */
public class NamingUtils {

    private NamingUtils() {

    }

    /**
     * Returns a name based on the {@code name} parameter that is not present in the {@code usedNames} set.
     * <p>
     * This method will cut the trailing digit from the original string of the name, if any. If the resulting name is used,
     * it will add a number and increase it until the generated name is not used. The name without the trailing digit is
     * kept if it is not used in the set provided.
     * <p>
     * For example, your used names is [flow, flow0, flow2] <br>
     * - getAvailableName("flowa") // 'flowa' <br>
     * - getAvailableName("flow2") // 'flow1' <br>
     * - getAvailableName("flow0") // 'flow1' <br>
     * 
     * @param name the target name to generate the available name
     * @param usedNames the names to be used to search and avoid.
     * @return a new name that has not been used
     */
    public static String getAvailableName(String name, Set<String> usedNames) {
        // Removes only one trailing digit: "flow12" becomes "flow1".
        String nameWithoutDigits = name.replaceAll("\\d$", "");
        if (usedNames.contains(nameWithoutDigits)) {
            int i = 0;
            // Terminates because usedNames is finite.
            while (true) {
                // i == 0 retries the bare name, which is already known to be used, so suffix 0 is
                // never produced. With used {flow, flow1}, the result is "flow2".
                String value = i == 0 ? nameWithoutDigits : nameWithoutDigits + String.valueOf(i);
                if (!usedNames.contains(value)) {
                    return value;
                }
                i++;
            }
        }
        // Returned as is when unused, even if a trailing digit was removed from the input.
        return nameWithoutDigits;
    }

}
