/*
 * Declares one callback that receives the host, the updated property map, the node definition, the
 * project and the configuration, and returns a boolean result.
 */
package org.mule.tooling.messageflow.dialog;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;

public interface IDialogController {

  boolean doUpdate(ISimpleHost host, PropertyCollectionMap updated, NodeDefinition definition, IMuleProject project,
                   MuleConfiguration muleConfiguration2);

}
