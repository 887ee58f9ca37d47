package com.garletia.connector.workday.extension.internal.error.exception;

/**
 * The signing keystore could not be read or opened.
 */
public class KeystoreException extends WorkdayRuntimeException {

  public KeystoreException(Throwable cause) {
    super("Unable to load the keystore: " + cause.getMessage(), cause);
  }
}
