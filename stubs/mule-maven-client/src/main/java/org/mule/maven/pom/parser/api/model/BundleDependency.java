// Stand-in for outside code: org.mule.maven.pom.parser.api.model.BundleDependency, with the members its callers use.
package org.mule.maven.pom.parser.api.model;

import java.net.URI;

/** A resolved bundle: its descriptor and where its file is. */
public class BundleDependency {

  private final BundleDescriptor descriptor;
  private final URI bundleUri;

  public BundleDependency(BundleDescriptor descriptor, URI bundleUri) {
    this.descriptor = descriptor;
    this.bundleUri = bundleUri;
  }

  private BundleScope scope = BundleScope.COMPILE;
  private java.util.List<BundleDependency> transitiveDependencies = new java.util.ArrayList<>();

  public BundleDependency(BundleDescriptor descriptor, URI bundleUri, BundleScope scope,
                          java.util.List<BundleDependency> transitiveDependencies) {
    this(descriptor, bundleUri);
    this.scope = scope;
    this.transitiveDependencies = transitiveDependencies;
  }

  public BundleScope getScope() {
    return scope;
  }

  public java.util.List<BundleDependency> getTransitiveDependencies() {
    return transitiveDependencies;
  }

  public BundleDescriptor getDescriptor() {
    return descriptor;
  }

  public URI getBundleUri() {
    return bundleUri;
  }

  @Override
  public String toString() {
    return descriptor + " -> " + bundleUri;
  }

  public static class Builder {

    private BundleDescriptor descriptor;
    private URI bundleUri;

    public Builder setDescriptor(BundleDescriptor descriptor) {
      this.descriptor = descriptor;
      return this;
    }

    public Builder setBundleUri(URI bundleUri) {
      this.bundleUri = bundleUri;
      return this;
    }

    public BundleDependency build() {
      return new BundleDependency(descriptor, bundleUri);
    }
  }
}
