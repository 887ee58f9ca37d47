/*
 * Anything that can render itself as a path expression string.
 */
package org.mule.tooling.model.messageflow;

public interface IPathExpression {

	String getPathExpression();

}
