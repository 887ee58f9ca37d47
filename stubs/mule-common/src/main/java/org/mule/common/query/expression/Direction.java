// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** The order of an ORDER BY. */
public enum Direction {
  ASC, DESC
}
