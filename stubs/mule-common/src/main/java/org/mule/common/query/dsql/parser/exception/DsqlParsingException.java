// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.dsql.parser.exception;

/** A DSQL text that does not follow the grammar. */
public class DsqlParsingException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public DsqlParsingException(String message) {
    super(message);
  }

  public DsqlParsingException(String message, Throwable cause) {
    super(message, cause);
  }
}
