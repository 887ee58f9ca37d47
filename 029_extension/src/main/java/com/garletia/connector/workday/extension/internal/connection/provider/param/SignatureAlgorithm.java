/*
 * Offers three RSA signature choices, over SHA-1, SHA-256 or SHA-512, each holding its XML
 * signature algorithm URI as a literal string rather than a library constant.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

/**
 * XML signature methods; toString gives the algorithm URI.
 */
public enum SignatureAlgorithm {

  RSA_SHA1("http://www.w3.org/2000/09/xmldsig#rsa-sha1"),
  RSA_SHA256("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"),
  RSA_SHA512("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");

  private final String uri;

  SignatureAlgorithm(String uri) {
    this.uri = uri;
  }

  @Override
  public String toString() {
    return uri;
  }
}
