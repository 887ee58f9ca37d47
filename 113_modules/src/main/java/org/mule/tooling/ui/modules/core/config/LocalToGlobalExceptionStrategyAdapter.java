/*
 * Converts a local exception strategy container into its global form. canAdapt accepts only
 * exception strategy containers for which a definition of their type plus the global suffix
 * exists. adapt then builds a new container of that global type. It copies over all properties as
 * a writable collection, the name and the lanes.
 */
package org.mule.tooling.ui.modules.core.config;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.IMessageFlowEntityAdapter;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Adapts from local Exception Handler to global Exception Handler.
 *
 * ATM it just means just create a new node of a different type.
 *
 */
public class LocalToGlobalExceptionStrategyAdapter implements IMessageFlowEntityAdapter {

  @Override
  public MessageFlowEntity adapt(MuleConfiguration muleConfiguration, IMessageFlowEntity toAdapt) {
    Container nodeToAdapt = (Container)toAdapt;
    // The global type is the entity's type with the suffix appended, e.g. "x" becomes "x-global";
    // canAdapt has already confirmed that this definition exists.
    String type = toGlobalType(toAdapt);
    NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(type);
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
                                                                      muleConfiguration);

    Container result = MessageFlowFactory.createContainer(context, muleConfiguration, (ContainerDefinition)definition);
    // Unlike the reverse adapter, every property is carried over, including name; the cast expects
    // the source properties to offer read capability.
    result.setProperties(PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) nodeToAdapt.getProperties()));
    result.setName(nodeToAdapt.getName());
    // Clearing before addAll stops the new container's default lanes from mixing with the moved
    // ones.
    result.getLanes().clear();
    result.getLanes().addAll(nodeToAdapt.getLanes());
    return result;
  }

  @Override
  public boolean canAdapt(IMessageFlowEntity toAdapt) {
    if (MessageFlowUtils.isExceptionStrategy(toAdapt) && toAdapt instanceof Container) {
      // A null lookup means no global variant is registered for this strategy type, so the entity
      // is reported as not adaptable.
      NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(toGlobalType(toAdapt), false);
      if (definition != null) {
        return true;
      }
    }

    return false;
  }

  public String toGlobalType(IMessageFlowEntity toAdapt) {
    return MessageFlowUtils.getType(toAdapt) + GlobalExceptionStrategyFactory.GLOBAL_SUFFIX;
  }

}
