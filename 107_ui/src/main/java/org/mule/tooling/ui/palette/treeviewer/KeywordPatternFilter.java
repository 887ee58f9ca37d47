/*
 * Pattern filter for the palette tree that matches a leaf by its displayed label or, failing that,
 * by the keywords registered for its node definition in the server's module manager. Deprecated
 * nodes are rejected first when the shared DeprecatedElementsViewerFilter has showing switched
 * off, so a search never brings back nodes that filter hides. Matching runs isLeafMatch, then the
 * label, then keywords. The server definition can be replaced through its setter, so keyword
 * lookups follow another runtime's definitions.
 */
package org.mule.tooling.ui.palette.treeviewer;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;

public class KeywordPatternFilter extends PatternFilter {

    private IServerDefinition serverDefinition;
    private DeprecatedElementsViewerFilter showDeprecatedFilter;

    public KeywordPatternFilter(IServerDefinition serverDefinition, DeprecatedElementsViewerFilter showDeprecatedFilter) {
        this.showDeprecatedFilter = showDeprecatedFilter;
        this.setServerDefinition(serverDefinition);
    }

    @Override
    protected boolean isLeafMatch(Viewer viewer, Object element) {

        if (element instanceof SimpleNodeDefinition) {
            SimpleNodeDefinition simpleNodeDefinition = (SimpleNodeDefinition) element;
            if (!showDeprecatedFilter.isShowDeprecated() && simpleNodeDefinition.isDeprecated()) {
                return false;
            }
        }
        // The viewer must be a StructuredViewer whose label provider is an ILabelProvider,
        // otherwise the casts throw ClassCastException.
        ILabelProvider labelProvider = (ILabelProvider) ((StructuredViewer) viewer).getLabelProvider();
        String labelText = labelProvider.getText(element);
        // An element without label text never matches, and its keywords are not consulted either.
        if (labelText == null) {
            return false;
        }
        return wordMatches(element, labelText);

    }

    private boolean wordMatches(Object element, String labelText) {
        // super.wordMatches tests text against the pattern typed into the filter box.
        if (super.wordMatches(labelText)) {
            return true;
        }

        // Only palette nodes have keywords to fall back on; categories and other elements match by
        // label alone.
        if (element instanceof SimpleNodeDefinition) {
            return keywordMatches(element);
        }
        return false;
    }

    private boolean keywordMatches(Object element) {

        IMuleModuleManager moduleManager = getServerDefinition().getModuleManager();
        SimpleNodeDefinition simpleNodeDefinition = (SimpleNodeDefinition) element;
        String type = simpleNodeDefinition.getId();
        // A node whose id has no definition in the module manager cannot match by keyword.
        if (moduleManager.hasDefinition(type)) {
            NodeDefinition definition = moduleManager.getDefinition(type);
            List<Keyword> keywords = definition.getKeywords();
            if (keywords == null || keywords.isEmpty()) {
                return false;
            }
            // One matching keyword is enough; for keywords ["http", "rest"], text matching "rest"
            // succeeds on the second.
            for (Keyword keyword : keywords) {
                boolean wordMatches = super.wordMatches(keyword.getKeyword());
                if (wordMatches) {
                    return true;
                }
            }
        }
        return false;
    }

    public IServerDefinition getServerDefinition() {
        return serverDefinition;
    }

    public void setServerDefinition(IServerDefinition serverDefinition) {
        this.serverDefinition = serverDefinition;
    }

}
