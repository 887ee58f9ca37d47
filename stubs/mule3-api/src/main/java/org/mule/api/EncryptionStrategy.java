// Stand-in for outside code: the older runtime's encryption strategy.
package org.mule.api;

import java.io.InputStream;

import org.mule.api.security.CryptoFailureException;

public interface EncryptionStrategy {

  InputStream encrypt(InputStream data, Object info) throws CryptoFailureException;

  InputStream decrypt(InputStream data, Object info) throws CryptoFailureException;
}
