/*
 * Groups the three algorithm choices used when signing a request; each is optional and defaults to
 * RSA with SHA-256, SHA-256 digests and exclusive canonicalization.
 */
package com.garletia.connector.workday.extension.internal.connection.provider.param;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

/**
 * The algorithms of the request signature.
 */
public class SignatureParameterGroup {

  /**
   * Each field initializer matches its annotation default by constant name, so a group built
   * without the runtime carries the same defaults; renaming a constant leaves the string default
   * pointing at nothing.
   */
  @Parameter
  @Optional(defaultValue = "RSA_SHA256")
  @DisplayName("Signature algorithm")
  private SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.RSA_SHA256;

  @Parameter
  @Optional(defaultValue = "SHA256")
  @DisplayName("Digest algorithm")
  private DigestAlgorithm digestAlgorithm = DigestAlgorithm.SHA256;

  @Parameter
  @Optional(defaultValue = "EXCLUSIVE")
  @DisplayName("Canonicalization algorithm")
  private C14nAlgorithm c14nAlgorithm = C14nAlgorithm.EXCLUSIVE;

  public SignatureAlgorithm getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public DigestAlgorithm getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public C14nAlgorithm getC14nAlgorithm() {
    return c14nAlgorithm;
  }
}
