/*
 * Stores the constructor's expression string and returns it unchanged.
 */
package org.mule.tooling.core.mel.partitioner;

public class DefaultEvaluatorResult implements EvaluatorResult {

    /**
     * Protected and not final, so subclasses may reassign it.
     */
    protected String expression;

    public DefaultEvaluatorResult(String expression) {
        this.expression = expression;
    }

    @Override
    public String getExpression() {
        return expression;
    }
}
