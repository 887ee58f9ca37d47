/*
 * Wraps a ScopeNode in the base decorator, adding no operations of its own.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.ScopeNode;

public class ScopeDecorator extends EntityDecorator<ScopeNode>
{
	public ScopeDecorator(ScopeNode entity)
	{
		super(entity);
	}
}
