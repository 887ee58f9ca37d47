/*
 * Looks up the component metadata for each alternative mode that a node's mode attribute allows.
 * getAvailableModes finds the node's first ModeAttribute and resolves each allowed id through
 * getMeta. getMeta tries a regular definition first and falls back to a global one.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.NodeDefinition;

public final class MetaAccessHelpers {

    /**
     * Static helpers only; no instances.
     */
    private MetaAccessHelpers() { }

    /**
     * Returns the AbstractComponentMeta service of the definition with this id, checking regular
     * definitions before global ones; returns null when neither exists.
     */
    private static AbstractComponentMeta getMeta(final String definitionId) {
        final IMuleModuleManager manager = MuleCorePlugin.getModuleManager();
        if (manager.hasDefinition(definitionId)) {
            final NodeDefinition def = manager.getDefinition(definitionId);
            final AbstractComponentMeta nodeMeta =
                    (AbstractComponentMeta) def
                            .getService(AbstractComponentMeta.class);

            return nodeMeta;
        } else {
            final NodeDefinition def = manager.getGlobalDefinition(definitionId);
            if (def == null) {
                return null;
            } else {
                final AbstractComponentMeta nodeMeta =
                        (AbstractComponentMeta) def
                                .getService(AbstractComponentMeta.class);

                return nodeMeta;
            }
        }
    }

    /**
     * Only the first ModeAttribute among the node's attributes is used, and the list keeps its
     * allowed-node order.
     */
    public static List<AbstractComponentMeta> getAvailableModes(
            final AbstractComponentMeta nodeMeta) {
        final Collection<AttributeHelper> allAttributes = nodeMeta.getAllAttributes();
        for (final AttributeHelper attr : allAttributes) {
            if (attr instanceof ModeAttribute) {
                final ModeAttribute ma = (ModeAttribute) attr;
                final Collection<String> allowedModes = ma.getAllowedNodes();
                final List<AbstractComponentMeta> allowedModesList =
                        new ArrayList<AbstractComponentMeta>(allowedModes.size());
                for (final String modeDefinitonId : allowedModes) {
                    final AbstractComponentMeta modeDefinitionMeta =
                            getMeta(modeDefinitonId);
                    // Ids that resolve to no metadata are left out, so the list can be shorter
                    // than the allowed set.
                    if (modeDefinitionMeta != null) {
                        allowedModesList.add(modeDefinitionMeta);
                    }
                }
                return allowedModesList;
            }
        }
        // Null means the node has no ModeAttribute at all, unlike an empty list, which means none
        // of its modes resolved.
        return null;
    }
}
