/*
 * Checked exception for failed calls to an external service, carrying the query sent and the raw
 * response text, plus a status code and reason phrase that callers fill in through setters. The
 * create factory builds the message from a parsed JSON response map by appending error texts found
 * under "errors" or "error" to a base message.
 */
package org.mule.tooling.exchange.client;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class ExternalServiceCallException extends Exception {

  private static final String ERRORS = "errors";
  private static final String MESSAGE = "message";
  private static final long serialVersionUID = 1L;
  /**
   * Stays 0, and reasonPhrase stays null, until the setters are called; no constructor sets them.
   */
  private int statusCode;
  private String reasonPhrase;
  private String query;
  private String response;

  public static ExternalServiceCallException create(String baseMessage, Map<String, Object> responseMap, String query,
                                                    String response) {
    // A null map, as when the response was not valid JSON, gives the base message alone.
    if (responseMap != null) {
      Object errors = responseMap.get(ERRORS);
      if (errors != null) {
        if ((errors instanceof Collection<?>) == false) {
          return new ExternalServiceCallException(baseMessage, query, response);
        }
        @SuppressWarnings("unchecked")
        Collection<Map<String, Object>> errorsCollection = (Collection<Map<String, Object>>) errors;
        // Example: errors [{message:"Bad id"}, {message:null}, {message:"Not found"}] gives "base
        // Bad id. Not found"; null and the text "null" are dropped, and an empty list falls
        // through to the base message.
        if (errorsCollection.isEmpty() == false) {
          String errorsDescription =
              errorsCollection.stream()
                              .map(errorMap -> (String) errorMap.get(MESSAGE))
                              .filter(x -> x != null && !"null".equals(x))
                              .collect(Collectors.joining(". "));
          return new ExternalServiceCallException(baseMessage + " " + errorsDescription, query, response);
        }
      } else {
        // Only when there is no "errors" key is a single non-blank "error" string appended after a
        // space.
        Object error = responseMap.get("error");
        if (error instanceof String && StringUtils.isNotBlank((String) error)) {
          String errorString = (String) error;
          return new ExternalServiceCallException(baseMessage + " " + errorString, query, response);
        }
      }
    }
    return new ExternalServiceCallException(baseMessage, query, response);
  }

  /**
   * This constructor leaves query and response null.
   */
  public ExternalServiceCallException(String message, Throwable cause) {
    super(message, cause);
  }

  private ExternalServiceCallException(String message, String query, String response) {
    super(message);
    this.query = query;
    this.response = response;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public void setReasonPhrase(String reasonPhrase) {
    this.reasonPhrase = reasonPhrase;
  }

  public String getQuery() {
    return query;
  }

  public String getResponse() {
    return response;
  }

  @Override
  public String toString() {
    return "ExternalServiceCallException [statusCode=" + statusCode + ", reasonPhrase=" + reasonPhrase + ", query=" + query
        + ", response=" + response + "]";
  }

}
