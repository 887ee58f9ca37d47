/*
 * Declares one callback per kind of module node definition. The first eight callbacks are
 * abstract, and the last three default to doing nothing.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.module.ElementPlaceholderDefinition;
import org.mule.tooling.model.module.ScopeDefinition;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;

public interface NodeDefinitionVisitor {

    void visitContainerDefinition(ContainerDefinition containerDefinition);

    void visitEndpointDefinition(EndpointDefinition endpointDefinition);

    void visitGlobalDefinition(GlobalDefinition globalDefinition);

    /**
     * Nested definitions have their own callback, separate from visitNestedContainerDefinition.
     */
    void visitNestedDefinition(NestedDefinition nestedDefinition);

    void visitPatternDefinition(PatternDefinition patternDefinition);

    void visitSplitterDefinition(SplitterDefinition splitterDefinition);

    void visitNestedContainerDefinition(NestedContainerDefinition nestedContainerDefinition);

    void visitRouteDefinition(RouteDefinition routeDefinition);

    /**
     * Multi-source, scope and element placeholder definitions are skipped silently by implementers
     * that do not override these defaults.
     */
    default void visitMultiSourceDefinition(MultiSourceDefinition multiSourceDefinition) {
    }

    default void visitScopeDefinition(ScopeDefinition scopeDefinition) {
    }

    default void visitElementPlaceholderDefinition(ElementPlaceholderDefinition elementPlaceholderDefinition) {
    }

}
