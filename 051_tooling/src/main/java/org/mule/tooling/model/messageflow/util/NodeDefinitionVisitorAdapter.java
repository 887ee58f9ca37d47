/*
 * Gives every NodeDefinitionVisitor callback a default body that forwards to defaultVisit, which
 * itself does nothing. A subclass overrides only the visit methods for the kinds it cares about
 * and ignores the rest. It can also override defaultVisit alone to treat all eight definition
 * kinds the same way.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;

public class NodeDefinitionVisitorAdapter implements NodeDefinitionVisitor
{

    public void visitPatternDefinition(PatternDefinition patternDefinition)
    {
        defaultVisit(patternDefinition);
    }

    public void visitNestedDefinition(NestedDefinition nestedDefinition)
    {
        defaultVisit(nestedDefinition);
    }
    
    public void visitGlobalDefinition(GlobalDefinition globalDefinition)
    {
        defaultVisit(globalDefinition);
    }    

    public void visitEndpointDefinition(EndpointDefinition endpointDefinition)
    {
        defaultVisit(endpointDefinition);
    }

    public void visitContainerDefinition(ContainerDefinition containerDefinition)
    {
        defaultVisit(containerDefinition);
    }

    public void visitNestedContainerDefinition(NestedContainerDefinition nestedContainerDefinition)
    {
        defaultVisit(nestedContainerDefinition);
    }

    public void visitRouteDefinition(RouteDefinition routeDefinition)
    {
        defaultVisit(routeDefinition);
    }

    public void visitSplitterDefinition(SplitterDefinition splitterDefinition)
    {
        defaultVisit(splitterDefinition);
    }

    /**
     * Every visit method above ends here, whatever the concrete kind, so the parameter may be any
     * NodeDefinition despite its name; the empty body makes unhandled kinds a no-op.
     */
    public void defaultVisit(NodeDefinition containerDefinition)
    {
    }

}
