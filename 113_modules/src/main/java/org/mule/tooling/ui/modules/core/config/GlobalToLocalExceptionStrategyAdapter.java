/*
 * Converts a global exception strategy container back to its local form. canAdapt accepts only
 * exception strategy containers whose type ends with the global suffix and whose suffix-stripped
 * type has a registered definition. adapt then builds a fresh container of that local type. It
 * carries over the properties with "name" given to the copy, the node's name and all of its lanes.
 */
package org.mule.tooling.ui.modules.core.config;

import java.util.Arrays;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.IMessageFlowEntityAdapter;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Adapts from global Exception Handler to Local Exception Handler.
 * <p/>
 * ATM it just means just create a new node of a different type.
 */
public class GlobalToLocalExceptionStrategyAdapter implements IMessageFlowEntityAdapter {


    @Override
    public IMessageFlowEntity adapt(MuleConfiguration muleConfiguration, IMessageFlowEntity toAdapt) {
        // adapt assumes canAdapt returned true first, so the cast holds and the type ends with the
        // suffix that toLocalType cuts off.
        Container nodeToAdapt = (Container) toAdapt;
        String localType = toLocalType(nodeToAdapt);
        NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(localType);
        // The transformer context is built from the design context's current Mule project together
        // with the given configuration.
        IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);

        Container result = MessageFlowFactory.createContainer(context, muleConfiguration, (ContainerDefinition) definition);
        result.setProperties(PropertiesUtils.copyOf(nodeToAdapt.getProperties(), Arrays.asList("name")));
        result.setName(nodeToAdapt.getName());
        // The new container's own lanes are cleared first, so the result holds exactly the adapted
        // node's lanes in their order.
        result.getLanes().clear();
        result.getLanes().addAll(nodeToAdapt.getLanes());
        return result;
    }

    public String toLocalType(IMessageFlowNode nodeToAdapt) {

        String type = nodeToAdapt.getType();
        // Removes as many trailing characters as the suffix has: "x-global" has length 8, minus 7
        // leaves "x".
        return type.substring(0, type.length() - GlobalExceptionStrategyFactory.GLOBAL_SUFFIX.length());
    }

    @Override
    public boolean canAdapt(IMessageFlowEntity toAdapt) {
        if (MessageFlowUtils.isExceptionStrategy(toAdapt) && toAdapt instanceof Container) {
            IMessageFlowNode nodeToAdapt = (IMessageFlowNode) toAdapt;

            // Checking the suffix before calling toLocalType keeps the substring from cutting
            // characters off a type that has no suffix.
            if (nodeToAdapt.getType().endsWith(GlobalExceptionStrategyFactory.GLOBAL_SUFFIX)) {
                // A missing local definition makes canAdapt return false, so a global strategy is
                // only adapted when its local counterpart is known.
                if (MuleCorePlugin.getModuleManager().getDefinition(toLocalType(nodeToAdapt), false) != null) {
                    return true;
                }
            }
        }

        return false;
    }
}
