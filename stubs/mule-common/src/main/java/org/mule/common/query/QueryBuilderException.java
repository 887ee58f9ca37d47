// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

/** A query builder was not given what a query needs. */
public class QueryBuilderException extends Exception {

  private static final long serialVersionUID = 1L;

  public QueryBuilderException(String message) {
    super(message);
  }
}
