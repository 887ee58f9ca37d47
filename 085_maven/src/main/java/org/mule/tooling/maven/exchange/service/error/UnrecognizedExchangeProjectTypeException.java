/*
 * Unchecked exception for a project type from Exchange that is not recognized; its message is the
 * fixed prefix followed by that type, e.g. "Unrecognized project type defined in Exchange: foo".
 */
package org.mule.tooling.maven.exchange.service.error;

public class UnrecognizedExchangeProjectTypeException extends RuntimeException {

  private static final long serialVersionUID = -729573422791199525L;
  private static final String MESSAGE = "Unrecognized project type defined in Exchange: ";

  public UnrecognizedExchangeProjectTypeException(String unrecognizedProjectType) {
    super(MESSAGE.concat(unrecognizedProjectType));
  }

}
