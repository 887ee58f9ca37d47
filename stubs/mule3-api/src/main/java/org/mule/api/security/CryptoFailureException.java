// Stand-in for outside code: an encryption or decryption failed.
package org.mule.api.security;

public class CryptoFailureException extends Exception {

  public CryptoFailureException(String message, Throwable cause) {
    super(message, cause);
  }
}
