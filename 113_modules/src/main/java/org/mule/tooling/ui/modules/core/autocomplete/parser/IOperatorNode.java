/*
 * Container node with an operator precedence.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public interface IOperatorNode extends IContainerAwareNode
{

	int getPrecedence();

}
