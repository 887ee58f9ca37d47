package com.garletia.connector.workday.extension.internal.error.exception;

/**
 * The keystore holds no private key under the configured alias.
 */
public class PrivateKeyNotFoundException extends WorkdayRuntimeException {

  public PrivateKeyNotFoundException(String alias) {
    super("No private key found in the keystore under alias '" + alias + "'", null);
  }
}
