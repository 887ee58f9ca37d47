// Stand-in for outside code: org.mule.runtime.extension.api.property.ResolverInformation, with the members its callers use.
package org.mule.runtime.extension.api.property;

/** A type or key resolver of a component: its name and whether it needs a connection or a configuration. */
public interface ResolverInformation {

  String getResolverName();

  boolean isRequiresConnection();

  boolean isRequiresConfiguration();
}
