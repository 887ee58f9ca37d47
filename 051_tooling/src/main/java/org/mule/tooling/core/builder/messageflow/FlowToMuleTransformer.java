/*
 * Turns a flow model into a Mule XML configuration by first creating an empty document with a root
 * element. A MuleConfigurationXmlGenerator then fills that document from the context. Last, the
 * namespaces gathered in the context are declared on the root along with a schemaLocation
 * attribute.
 */
package org.mule.tooling.core.builder.messageflow;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class FlowToMuleTransformer extends MuleConfigCreator implements IFlowToMuleTransformer {

    public FlowTransformerContext transform(IMuleProject muleProject, MuleConfiguration config, ISchemaLocationLookup lookup, List<Namespace> namespace, String shemaLookup)
            throws CoreException {
        FlowTransformerContext context = new FlowTransformerContext();
        context.setMuleProject(muleProject);
        Document document = createMuleConfiguration(context);
        context.setDocument(document);
        context.setMuleConfiguration(config);
        // muleNode is set only by createMuleConfiguration above, so these calls must come after
        // it; the root starts out as both the current element and the parent.
        context.setMuleElement(muleNode);
        context.setParent(muleNode);
        MuleConfigurationXmlGenerator generator = new MuleConfigurationXmlGenerator();
        generator.processContext(context);
        setNamespaces(context.getMappings(), lookup, namespace, shemaLookup);
        return context;
    }

    @Override
    public FlowTransformerContext transform(IMuleProject muleProject, MuleConfiguration config, ISchemaLocationLookup lookup) throws CoreException {
        // Passing nulls carries over no earlier namespace declarations or schema locations.
        return transform(muleProject, config, lookup, null, null);
    }

}
