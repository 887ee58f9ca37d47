/*
 * Appends an XML element generated from a message flow node to a W3C parent element, but only when
 * the parent has no direct child whose local name equals the given name. execute records in
 * existingBefore whether such a child was found. undo relies on that flag and removes children
 * with that local name only when execute appended one. canExecute requires a message flow node
 * child and a W3C element wrapper parent, and the casts in execute and undo depend on both.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Appends a child to a W3C node if there is no other child with the same name.
 */
public class AppendChildCommand extends Command {

    MessageFlowEntity child;
    IElementWrapper parent;
    IMuleProject project;
    MuleConfiguration muleConfiguration;

    /**
     * Set by execute; true means execute left the parent unchanged, so undo does nothing.
     */
    boolean existingBefore;

    String name;

    public AppendChildCommand(MessageFlowEntity child, IElementWrapper parent, IMuleProject project, MuleConfiguration muleConfiguration, String name) {

        this.child = child;
        this.parent = parent;
        this.project = project;
        this.muleConfiguration = muleConfiguration;
        this.name = name;
    }

    @Override
    public boolean canExecute() {
        if ((child instanceof IMessageFlowNode) && parent instanceof ElementWrapperW3C) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute() {
        INodeXmlGenerator generator = MuleConfigurationXmlGenerator.getGeneratorForNode((IMessageFlowNode) child);
        Element parentNode = ((ElementWrapperW3C) parent).getNode();
        NodeList children = parentNode.getChildNodes();
        existingBefore = false;
        for (int i = 0; i < children.getLength(); i++) {
            // Only direct children are scanned, and nodes without a local name, such as text, are
            // skipped; a parent that already holds a matching element gets nothing appended.
            if (children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(name)) {
                existingBefore = true;
                break;
            }
        }

        if (!existingBefore) {
            // The XML is generated from the child with a new transformer context for the stored
            // project and configuration, then appended as a W3C node wrapper.
            IElementWrapper childWrapper = generator.generate(this.child, NewFlowTransformerContext.create(this.project, this.muleConfiguration));
            W3CNodeUtils.appendChild(parentNode, (AbstractNodeWrapperW3C) childWrapper);
        }
    }

    @Override
    public void undo() {
        if (!existingBefore) {
            Element parentNode = ((ElementWrapperW3C) parent).getNode();
            NodeList children = parentNode.getChildNodes();

            // Every direct child with that local name is removed, not only the one that execute
            // appended.
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i).getLocalName() != null && children.item(i).getLocalName().equals(name)) {
                    W3CNodeUtils.removeChild(((ElementWrapperW3C) parent).getNode(), children.item(i));
                }
            }
        }
    }

}
