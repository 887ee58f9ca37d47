/*
 * Callback that onContainerEnd runs with the container or element whose building has just ended.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.MessageFlowEntity;

@FunctionalInterface
public interface IContainerUpdatedListener {
    void onUpdated(MessageFlowEntity container);
}
