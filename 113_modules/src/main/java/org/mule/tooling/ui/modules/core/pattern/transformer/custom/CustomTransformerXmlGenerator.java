/*
 * Turns a custom transformer node back into a custom-transformer XML element and checks its class.
 * start reads the class name from the node's properties and builds the element in the Mule
 * namespace. It then checks that the class is named, can be found in the project's Java project,
 * and has the Transformer interface somewhere in its supertype hierarchy. Any problem is recorded
 * in the context's error list. The element is attached to the context's parent in every case, so a
 * failed check never stops XML output; finish does nothing.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.custom;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generate Mule XML corresponding to an existing UI entity model structure.
 */
public class CustomTransformerXmlGenerator implements INodeXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // No namespace list is supplied here; the element built in start uses the core Mule
        // namespace constant.
        return null;
    }

    @Override
    public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
        PatternNode node = (PatternNode) entity;
        CustomTransformerProperties xform = new CustomTransformerProperties();
        xform.loadFrom(new PropertyCollectionMap(node.getProperties()));
        Element xformElement = DocumentHelper.createElement(new QName("custom-transformer",
                IMuleNamespaces.NS_MULE));
        // Set before the checks, so the attribute is written even when the checks below fail.
        xformElement.addAttribute("class", xform.getTransformerClassname());
        // validate input
        // make sure class is specified and found on classpath
        if (StringUtils.isEmpty(xform.getTransformerClassname())) {
            context.getErrors().add(
                    MessageFlowEntityError
                            .create(node.getEntityId(), node.getName(),
                                    "Custom transformer does not have a class assigned.", 2));
        } else {
            try {
                // findType resolves a fully qualified name such as example.MyTransformer against
                // the project's classpath and returns null when nothing matches.
                IType type = context.getMuleProject().getJavaProject()
                        .findType(xform.getTransformerClassname());
                if (type != null) {
                    boolean didImplement = false;
                    ITypeHierarchy hier = type.newSupertypeHierarchy(new NullProgressMonitor());
                    // getAllInterfaces includes interfaces reached through superclasses and
                    // superinterfaces, so a class that extends a base implementing Transformer
                    // also passes.
                    IType superif[] = hier.getAllInterfaces();
                    for (IType iface : superif) {
                        String ifname = iface.getFullyQualifiedName();
                        if (ifname.equals("org.mule.api.transformer.Transformer")) {
                            didImplement = true;
                        }
                    }
                    if (!didImplement) {
                        context.getErrors().add(
                                MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                                        "Custom transformer does not implement the Transformer interface.",
                                        2));
                    }
                } else {
                    context.getErrors().add(
                            MessageFlowEntityError.create(node.getEntityId(), node.getName(),
                                    "Custom transformer class " + xform.getTransformerClassname()
                                            + " not found on classpath.", 2));
                }
            } catch (JavaModelException exc) {
                // A Java model failure is only logged: no entity error is added, and the element
                // is still attached below.
                MuleCorePlugin.getLog().log(exc.getStatus());
            }
        }
        // attach element
        context.getParent().add(xformElement);
        return xformElement;
    }

    @Override
    public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
        // no operation
    }

}
