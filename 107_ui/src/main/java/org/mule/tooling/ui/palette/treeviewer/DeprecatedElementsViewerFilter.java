/*
 * Viewer filter that hides deprecated palette nodes unless showing them is switched on, and passes
 * every element that is not a SimpleNodeDefinition. The flag can be changed after construction; a
 * viewer refresh then applies it.
 */
package org.mule.tooling.ui.palette.treeviewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;

public class DeprecatedElementsViewerFilter extends ViewerFilter {

    private boolean showDeprecated;

    public DeprecatedElementsViewerFilter(boolean showDeprecated) {
        setShowDeprecated(showDeprecated);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof SimpleNodeDefinition) {
            SimpleNodeDefinition simpleNodeDefinition = (SimpleNodeDefinition) element;
            boolean deprecated = simpleNodeDefinition.isDeprecated();
            // Since deprecated is true here, the second test reduces to !isShowDeprecated(): a
            // deprecated node with the flag false is rejected, and with the flag true it passes.
            if (deprecated && !(deprecated == isShowDeprecated())) {
                return false;
            }
            return true;
        }
        return true;
    }

    public boolean isShowDeprecated() {
        return showDeprecated;
    }

    public void setShowDeprecated(boolean showDeprecated) {
        this.showDeprecated = showDeprecated;
    }
}
