/*
 * Node that owns an ordered list of children and a closed flag, with operations to add or remove
 * children.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import java.util.LinkedList;

public interface IContainerAwareNode extends IASTNode {

	void addChild(IASTNode child);

	LinkedList<IASTNode> getChildren();

	boolean isClosed();

	void setClosed(boolean closed);
	
	IASTNode removeLastChild();
	
	LinkedList<IASTNode> removeChildren();

}
