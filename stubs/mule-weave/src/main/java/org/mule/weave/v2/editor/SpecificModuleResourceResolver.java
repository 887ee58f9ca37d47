// Stand-in for outside code: org.mule.weave.v2.editor.SpecificModuleResourceResolver, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.sdk.WeaveResourceResolver;

/** A resolver for the modules under one loader prefix ({@code java!...}). */
public class SpecificModuleResourceResolver {

  private final String loader;
  private final WeaveResourceResolver resolver;

  public SpecificModuleResourceResolver(String loader, WeaveResourceResolver resolver) {
    this.loader = loader;
    this.resolver = resolver;
  }

  public String loader() {
    return loader;
  }

  public WeaveResourceResolver resolver() {
    return resolver;
  }
}
