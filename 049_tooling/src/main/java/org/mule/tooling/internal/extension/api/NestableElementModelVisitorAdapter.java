/*
 * Gives empty implementations of every NestableElementModelVisitor case, so callers override only
 * the case they need; OperationItemProcessor overrides just the route case to detect routes.
 */
package org.mule.tooling.internal.extension.api;

import org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor;
import org.mule.tooling.client.api.extension.model.nested.NestedChainModel;
import org.mule.tooling.client.api.extension.model.nested.NestedComponentModel;
import org.mule.tooling.client.api.extension.model.nested.NestedRouteModel;

public class NestableElementModelVisitorAdapter implements NestableElementModelVisitor {

    @Override
    public void visit(NestedComponentModel component) { }
    
    @Override
    public void visit(NestedChainModel chain) { }
    
    @Override
    public void visit(NestedRouteModel route) { }
    
}
