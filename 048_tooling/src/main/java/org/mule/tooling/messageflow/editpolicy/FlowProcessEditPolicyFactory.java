/*
 * Edit policy factory that passes its three arguments unchanged to a new FlowProcessEditPolicy.
 * Each call to create returns a fresh policy instance, so no policy state is shared between
 * containers.
 */
package org.mule.tooling.messageflow.editpolicy;

import org.eclipse.gef.EditPolicy;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.module.NestedContainerDefinition;

public class FlowProcessEditPolicyFactory implements EditPolicyFactory {

    @Override
    public EditPolicy create(MuleConfiguration muleConfiguration,
            NestedContainerDefinition containerDefinition, NestedContainerDecorator nestedContainer) {
        return new FlowProcessEditPolicy(muleConfiguration, containerDefinition, nestedContainer);
    }

}
