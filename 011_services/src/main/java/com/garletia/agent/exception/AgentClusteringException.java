/*
 * Unchecked exception outside the AgentException hierarchy; its four constructors pass message and
 * cause straight to RuntimeException unchanged.
 */
package com.garletia.agent.exception;

public class AgentClusteringException extends RuntimeException {

  public AgentClusteringException() {
    super();
  }

  public AgentClusteringException(String message) {
    super(message);
  }

  public AgentClusteringException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentClusteringException(Throwable cause) {
    super(cause);
  }
}
