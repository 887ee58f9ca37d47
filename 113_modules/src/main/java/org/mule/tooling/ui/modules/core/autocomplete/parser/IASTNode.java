/*
 * Common contract for expression tree nodes: visitor dispatch, a link to the containing node, and
 * a location.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public interface IASTNode
{

	public void accept(ASTNodeVisitor visitor);

	public IContainerAwareNode getParent();

	public void setParent(IContainerAwareNode parent);

	public MELLocation getLocation();

}
