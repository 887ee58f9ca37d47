/*
 * Module exception whose message folds a list of Salesforce errors into one text, tagged with a
 * SalesforceErrorType.
 */
package org.mule.extension.salesforce.internal.error.exception.service;

import java.util.List;

import org.mule.extension.salesforce.api.core.Error;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.runtime.extension.api.exception.ModuleException;

public class ResultException extends ModuleException {

  private static final long serialVersionUID = 836586765662182392L;

  public <T extends Enum<T>> ResultException(List<Error> errors, String message,
                                             SalesforceErrorType errorTypeDefinition) {
    super(buildMessage(errors, message), errorTypeDefinition);
  }

  /**
   * Appends " ## code - message" for each error after the given text. For example, "Save failed"
   * with one error (X, bad) gives "Save failed Error detail:  ## X - bad", and an empty list
   * leaves the text ending in "Error detail: ".
   */
  public static String buildMessage(List<Error> errors, String message) {
    StringBuilder errorMessages = new StringBuilder();
    for (final Error e : errors) {
      errorMessages.append(String.format(" ## %s - %s", e.getStatusCode(), e.getMessage()));
    }
    return String.format("%s Error detail: %s", message, errorMessages.toString());
  }

}
