// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import org.mule.common.query.QueryVisitor;

/** A filter of a query: a comparison, or comparisons joined by and/or. */
public abstract class Expression {

  public abstract void accept(QueryVisitor visitor);
}
