/*
 * Scaffolding filter that accepts a type only when its path has at most maxLevel elements; the
 * type itself is never checked. With maxLevel 3, a 3-element path passes and a 4-element path
 * fails.
 */
package org.mule.tooling.dfl.ui.scafflod;

import org.mule.weave.v2.scaffolding.ScaffoldingFilter;
import org.mule.weave.v2.scaffolding.WeaveTypePath;
import org.mule.weave.v2.ts.WeaveType;

public class LevelScaffoldingFilter implements ScaffoldingFilter {

    private int maxLevel;

    public LevelScaffoldingFilter(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Override
    public boolean accepts(WeaveTypePath elementPath, WeaveType value) {
        if (elementPath.elements().size() <= maxLevel) {
            return true;
        }
        return false;
    }
}
