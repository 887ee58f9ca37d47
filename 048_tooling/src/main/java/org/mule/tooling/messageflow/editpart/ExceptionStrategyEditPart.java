/*
 * Edit part for exception strategy scopes that behaves exactly like ScopeEditPart for the given
 * ScopeDecorator.
 */
package org.mule.tooling.messageflow.editpart;

import org.mule.tooling.model.messageflow.decorator.ScopeDecorator;

public class ExceptionStrategyEditPart extends ScopeEditPart {

	public ExceptionStrategyEditPart(ScopeDecorator decorator) {
		super(decorator);
	}	
	

}
