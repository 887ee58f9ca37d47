/*
 * Mutable, ordered list of attribute names, filled from a collection or one name at a time;
 * duplicates are kept, getArguments exposes the live list, and toString prints it as "[a,b]".
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class RequiredAttributesGroup {

    private List<String> arguments = new ArrayList<>();

    public RequiredAttributesGroup(Collection<String> atts) {
        arguments.addAll(atts);
    }

    public RequiredAttributesGroup() {}

    public void addAttribute(String argument) {
        arguments.add(argument);
    }

    public List<String> getArguments() {
        return arguments;
    }

    /**
     * Names are appended in the set's iteration order.
     */
    public void addAllAttributes(Set<String> set) {
        arguments.addAll(set);
    }

    @Override
    public String toString() {
        return "[" + StringUtils.join(arguments, ",") + "]";
    }
}
