/*
 * Names the four XML canonicalization variants, inclusive or exclusive, each with or without
 * comments, and binds each to the URI constant the javax.xml.crypto.dsig API defines for it.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import javax.xml.crypto.dsig.CanonicalizationMethod;

/**
 * Canonicalization methods; toString gives the algorithm URI.
 */
public enum C14nAlgorithm {

  INCLUSIVE(CanonicalizationMethod.INCLUSIVE),
  INCLUSIVE_WITH_COMMENTS(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS),
  EXCLUSIVE(CanonicalizationMethod.EXCLUSIVE),
  EXCLUSIVE_WITH_COMMENTS(CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS);

  private final String uri;

  C14nAlgorithm(String uri) {
    this.uri = uri;
  }

  @Override
  public String toString() {
    return uri;
  }
}
