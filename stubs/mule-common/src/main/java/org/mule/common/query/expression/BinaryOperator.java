// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** An operator that compares a field with a value. */
public abstract class BinaryOperator extends Operator {
}
