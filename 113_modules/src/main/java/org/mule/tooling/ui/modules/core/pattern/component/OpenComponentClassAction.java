/*
 * Context-menu action that opens the Java class configured on a component node. The class name is
 * read from the node's properties once, in the constructor, and handed to the inherited open-class
 * logic; init sets the menu text, description and icon.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.action.OpenClassAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;

/**
 * Specialization of the OpenClassAction for the Component class name property.
 *
 */
public class OpenComponentClassAction extends OpenClassAction {

    public OpenComponentClassAction(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part) {
        super(muleProject, node, part);
        ComponentProperties component = new ComponentProperties();
        component.loadFrom(new PropertyCollectionMap(node.getProperties()));
        setClassName(component.getClassName());
    }

    @Override
    protected void init() {
        // The parent's setup runs first, so the text, description and image set below replace any
        // it set.
        super.init();

        setText("Open Component Class");
        setDescription("Open the component implementation class.");
        setImageDescriptor(MuleImages.DESC_MULE_SMALL);
    }
}
