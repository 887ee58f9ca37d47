/*
 * Offers three digest choices, SHA-1, SHA-256 and SHA-512, each holding the matching DigestMethod
 * URI constant from the javax.xml.crypto.dsig API.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import javax.xml.crypto.dsig.DigestMethod;

/**
 * Digest methods; toString gives the algorithm URI.
 */
public enum DigestAlgorithm {

  SHA1(DigestMethod.SHA1), SHA256(DigestMethod.SHA256), SHA512(DigestMethod.SHA512);

  private final String uri;

  DigestAlgorithm(String uri) {
    this.uri = uri;
  }

  @Override
  public String toString() {
    return uri;
  }
}
