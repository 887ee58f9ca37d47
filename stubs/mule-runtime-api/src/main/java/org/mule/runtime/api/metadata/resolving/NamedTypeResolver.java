// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.NamedTypeResolver, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

public interface NamedTypeResolver {

  String getCategoryName();

  default String getResolverName() {
    return "";
  }
}
