/*
 * Gathers context-menu contributions for message flow nodes from one extension point and lets each
 * registered provider add its actions to a menu. A single instance, built when the class loads and
 * reached through getDefault, fills two provider lists in init: node-specific providers and
 * generic providers that take a project and an optional selection. Callers then invoke
 * addActionsForNode or addActions, which pass the menu to each provider in list order.
 */
package org.mule.tooling.messageflow.editor;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.IMenuManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class MessageFlowNodeContextMenuProviderManager {

    private static MessageFlowNodeContextMenuProviderManager defaultInstance =
            new MessageFlowNodeContextMenuProviderManager();

    private List<IContextMenuProvider> genericProviders;

    private List<IMessageFlowNodeContextMenuProvider> nodeProviders;

    public static MessageFlowNodeContextMenuProviderManager getDefault() {
        return defaultInstance;
    }

    private MessageFlowNodeContextMenuProviderManager() {
        init();
    }

    /**
     * Public so the lists can be reloaded; each call reassigns both lists from the same extension
     * point id, filtered by the two provider interfaces.
     */
    public void init() {
        nodeProviders = CoreUtils.getExtensionPointObjects("org.mule.tooling.messageflow.nodecontextmenu",
                                                           IMessageFlowNodeContextMenuProvider.class);
        genericProviders = CoreUtils.getExtensionPointObjects("org.mule.tooling.messageflow.nodecontextmenu",
                                                              IContextMenuProvider.class);
    }

    public void addActionsForNode(IMenuManager menu, MessageFlowNode selected) {
        // A list that was never loaded is skipped, so the menu is left unchanged rather than
        // failing.
        if (nodeProviders == null) {
            return;
        }
        for (IMessageFlowNodeContextMenuProvider provider : nodeProviders) {
            provider.addActionsForNode(menu, selected);
        }
    }

    public void addActions(IMuleProject project, IMenuManager manager, MessageFlowNode selected) {
        if (genericProviders == null) {
            return;
        }
        // A null selection becomes an empty Optional, so generic providers still run when nothing
        // is selected.
        Optional<MessageFlowNode> maybeSelectedElement = Optional.ofNullable(selected);
        for (IContextMenuProvider<MessageFlowNode> provider : genericProviders) {
            provider.addActions(manager, project, maybeSelectedElement);
        }
    }
}
