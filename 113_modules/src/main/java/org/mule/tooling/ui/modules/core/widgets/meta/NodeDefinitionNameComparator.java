/*
 * Orders node definitions only by whether their name contains "Deprecated": such definitions sort
 * after all others. Names in the same group compare equal, so a stable sort keeps their existing
 * order. A null name throws NullPointerException.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Comparator;

import org.mule.tooling.model.module.NodeDefinition;

public class NodeDefinitionNameComparator implements Comparator<NodeDefinition> {

    private static final String DEPRECATED_LABEL = "Deprecated";

    @Override
    public int compare(NodeDefinition o1, NodeDefinition o2) {
        String name1 = o1.getName();
        String name2 = o2.getName();

        if (name1.contains(DEPRECATED_LABEL)) {
            if (name2.contains(DEPRECATED_LABEL))
                return 0;
            else
                return 1;
        } else {
            if (name2.contains(DEPRECATED_LABEL))
                return -1;
        }

        return 0;
    }

}
