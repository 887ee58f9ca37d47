/*
 * Context action that makes the selected node the default exception strategy of the configuration.
 * It does this by writing a defaultExceptionStrategy-ref property that holds the node's name. It
 * reaches the configuration model through the first child of the selection's root edit part. It
 * then updates the existing global configuration element, or adds a new one if none exists. Either
 * change runs as a command on the viewer's command stack, so it can be undone.
 */
package org.mule.tooling.messageflow.editor;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;

public final class SetAsDefaultExceptionStrategyAction extends Action
{

    /**
     * The node whose name becomes the reference value.
     */
    private final MessageFlowNode     selected;
    /**
     * Its first element must be an edit part, which gives access to the root, the viewer and its
     * command stack.
     */
    private final IStructuredSelection selection;

    public SetAsDefaultExceptionStrategyAction(MessageFlowNode selected, IStructuredSelection selection)
    {
        super("Set as default exception strategy", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_ADD"));
        this.selected = selected;
        this.selection = selection;
    }

    @Override
    public void run()
    {
        EditPart editPart = (EditPart) this.selection.getFirstElement();
        List<?> children = editPart.getRoot().getChildren();
        // Assumes the first child of the root is the configuration edit part whose model holds the
        // global entries.
        MuleConfigurationEditPart part = (MuleConfigurationEditPart) children.get(0);
        MuleConfigurationDecorator decorator = (MuleConfigurationDecorator) part.getModel();
        List<MessageFlowEntity> globalEntries = ((MuleConfiguration) decorator.getEntity()).getGlobalEntries();
        for (MessageFlowEntity entity : globalEntries)
        {
            MessageFlowNode node = (MessageFlowNode) entity;
            // Only the first global entry of the configuration type is updated, after which the
            // method returns.
            if (node.getType().equals("http://www.garletia.org/schema/mule/core/configuration"))
            {
                PropertyCollection before = node.getProperties();
                // A new collection copies every existing property, so the command has separate
                // before and after states. Any existing defaultExceptionStrategy-ref property is
                // copied as well, and the new one is appended after it.
                PropertyCollection after = new PropertyCollection();
                for (Property property : before.getProperties())
                {
                    after.getProperties().add(property);
                }
                Property p = new Property();
                p.setName("defaultExceptionStrategy-ref");
                // Reads the name property from the node's properties, with the node's getName()
                // passed as the fallback argument.
                p.setValue(new PropertiesMap(this.selected.getProperties().getProperties()).getProperty("name", this.selected.getName()));
                after.getProperties().add(p);
                GlobalElementDecorator globalElementDecorator = new GlobalElementDecorator((GlobalElement) node);
                UpdatePropertiesCommand<MessageFlowNode> update = new UpdatePropertiesCommand<MessageFlowNode>((MuleConfigurationDecorator) part.getModel(), globalElementDecorator, before, after);
                editPart.getViewer().getEditDomain().getCommandStack().execute(update);
                return;
            }
        }
        // No configuration element exists yet, so one is built from the core configuration global
        // definition, holding only the reference property.
        GlobalElement globalElement = MessageFlowFactory.createGlobalElement(MuleCorePlugin.getModuleManager().getGlobal("http://www.garletia.org/schema/mule/core/configuration"));
        PropertyCollection properties = new PropertyCollection();
        globalElement.setProperties(properties);
        Property p = new Property();
        p.setName("defaultExceptionStrategy-ref");
        p.setValue(new PropertiesMap(this.selected.getProperties().getProperties()).getProperty("name", this.selected.getName()));
        properties.getProperties().add(p);
        AddGlobalElementCommand addCommand = new AddGlobalElementCommand((MuleConfigurationDecorator) part.getModel(), globalElement);
        editPart.getViewer().getEditDomain().getCommandStack().execute(addCommand);

        super.run();
    }

}
