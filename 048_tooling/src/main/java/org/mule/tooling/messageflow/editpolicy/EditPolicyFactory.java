/*
 * Contract for extension-point factories that build a GEF edit policy for a nested container. The
 * factory is given the whole Mule configuration, the container's definition and its decorator.
 */
package org.mule.tooling.messageflow.editpolicy;

import org.eclipse.gef.EditPolicy;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;

public interface EditPolicyFactory {

    EditPolicy create(MuleConfiguration muleConfiguration, NestedContainerDefinition containerDefinition,
            NestedContainerDecorator nestedContainer);

}
