/*
 * Holds one shared message with empty text and NONE severity, built once when the class loads.
 */
package org.mule.tooling.core.validation;

public class ValidationConstants {

  public static final Message MESSAGE_OK = MessageBuilder.newMessage("", Severity.NONE).build();
}
