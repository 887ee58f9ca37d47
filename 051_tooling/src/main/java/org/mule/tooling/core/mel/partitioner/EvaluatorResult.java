/*
 * Contract for a result that exposes an expression as a string.
 */
package org.mule.tooling.core.mel.partitioner;

public interface EvaluatorResult {

    String getExpression();

}
