/*
 * Compound command that rewrites global-element references in every message flow node of the
 * project's configurations. The constructor fills it at once: it walks each configuration, and for
 * each node whose type has a definition offering ICanEvalGlobalRefs it clones the node's
 * properties. It passes each referencing value through the PropertyTransformer and adds an
 * UpdatePropertiesCommand. Open editors whose configuration received a command are then marked
 * modified. Execution and undo are left to CompoundCommand over those children.
 */
package org.mule.tooling.messageflow.command;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.editor.GlobalElementEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MuleConfigurationTraverser;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageFlowNodeDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.ICanEvalGlobalRefs;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class UpdateFlowsCommand extends CompoundCommand {

  private GlobalElementEditor.PropertyTransformer transformer;
  private IMuleProject muleProject;


  public UpdateFlowsCommand(IMuleProject muleProject, GlobalElementEditor.PropertyTransformer transformer,
                            MuleConfigurationDecorator configDecorator) {
    this.muleProject = muleProject;
    this.transformer = transformer;
    // The child commands are built here, so the set of affected nodes is fixed when the command is
    // created.
    updateFlows();
  }

  private void updateFlows() {
    // Configurations come from the active editor's project, while definitions come from the
    // muleProject passed in.
    MultiPageMessageFlowEditor activeEditor = MultiPageMessageFlowEditor.getActive();
    String version = new AttributeContext().getVersion();
    IMuleModuleManager moduleManager = muleProject.getModuleManager();

    // A configuration is added once per matched node, so it can appear several times; only
    // contains() is used on it.
    List<MuleConfiguration> configsToMarkAsDirty = new ArrayList<>();
    List<NodeDefinition> definitions = moduleManager.getDefinitions(version);
    for (MuleConfiguration config : activeEditor.getMuleProject().getConfigurationsCache().getConfigurations()) {
      MuleConfigurationTraverser visitor = new MuleConfigurationTraverser(config) {

        @Override
        protected boolean visitMessageFlowNode(IMessageFlowNode node) {
          String type = node.getType();
          // Nodes without a type are skipped, but traversal still continues below them.
          if (type == null)
            return super.visitMessageFlowNode(node);

          // only the first definition matching the node type is considered
          for (NodeDefinition definition : definitions) {
            String id = definition.getId();
            if (type.equals(id)) {
              // A matching definition without this service ends the search for the node, with no
              // command added.
              ICanEvalGlobalRefs service = ((NodeDefinition) definition).findServiceImplements(ICanEvalGlobalRefs.class);
              if (service == null)
                return super.visitMessageFlowNode(node);
              // The map's keys are the attribute names that hold global references.
              List<String> globalRefs = new ArrayList<>(service.evalGlobalRefs().keySet());
              // For example, if the service reports one key k, the list becomes [k,
              // transformer-refs, responseTransformer-refs].
              addCustomRefs(globalRefs);

              MessageFlowNodeDecorator decorator = new MessageFlowNodeDecorator(node);
              PropertyCollection newProps = new PropertyCollection();
              // The old properties are copied first, so only the reference values differ between
              // the before and after collections.
              cloneOldProperties(newProps, node.getProperties());
              setPropertyValue(node, globalRefs, newProps);
              // The new collection keeps the node's existing element.
              newProps.setElement(node.getElement());
              UpdatePropertiesCommand<IMessageFlowNode> command =
                  new UpdatePropertiesCommand<IMessageFlowNode>(muleProject, new MuleConfigurationDecorator(config),
                                                                (EntityDecorator) decorator, node.getProperties(), newProps);
              add(command);
              configsToMarkAsDirty.add(config);
              // Stops after the first matching definition, so each node gets at most one command.
              break;
            }
          }

          // Calls the superclass so traversal proceeds as the traverser defines.
          return super.visitMessageFlowNode(node);
        }

      };
      visitor.traverse();
    }

    for (MultiPageMessageFlowEditor multiPageMessageFlowEditor : MessageFlowUtils.getOpenMultipageMessageFlowEditors()) {
      // Only editors showing a configuration that received a command are marked modified.
      if (configsToMarkAsDirty.contains(multiPageMessageFlowEditor.getMuleConfiguration())) {
        multiPageMessageFlowEditor.markAsModified();
      }
    }
  }

  /**
   * Always true, so the command can run even when no node matched and no child was added.
   */
  @Override
  public boolean canExecute() {
    return true;
  }

  private void addCustomRefs(List<String> globalRefs) {
    globalRefs.add("transformer-refs");
    globalRefs.add("responseTransformer-refs");
  }

  /**
   * Each name found on the node is set in newProps to the transformed value. newProps was cloned
   * from the node's properties, so that name is expected to exist there. Names not found on the
   * node are left unchanged.
   */
  private void setPropertyValue(IMessageFlowNode node, List<String> globalRefs, PropertyCollection newProps) {
    for (String globalRef : globalRefs) {
      IReadOnlyProperty globalRefProp = PropertiesUtils.findPropertyByName(node, globalRef);
      if (globalRefProp != null) {
        newProps.getProperty(globalRef).setValue(transformer.transform(globalRefProp.getValue()));
      }
    }
  }

  /**
   * Copies names and values into new Property objects and recurses into nested collections. Each
   * nested clone keeps the name and element of its source.
   */
  private void cloneOldProperties(PropertyCollection newProps, IReadOnlyPropertyCollection oldProps) {
    for (IReadOnlyProperty prop : oldProps.getProperties()) {
      newProps.addProperty(createProperty(prop.getName(), prop.getValue()));
    }

    for (IReadOnlyPropertyCollection propCol : oldProps.getPropertyCollections()) {
      PropertyCollection propColClone = new PropertyCollection();
      cloneOldProperties(propColClone, propCol);
      propColClone.setName(propCol.getName());
      propColClone.setElement(propCol.getElement());
      newProps.addPropertyCollection(propColClone);
    }
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public void undo() {
    super.undo();
  }

  private Property createProperty(String name, String value) {
    Property property = new Property();
    property.setName(name);
    property.setValue(value);
    return property;
  }

}
