// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common;

/** A runtime object built from its XML configuration (a connector's config...), asked for what it can do. */
public interface MuleArtifact {

  boolean hasCapability(Class<?> capability);

  <T> T getCapability(Class<T> capability);
}
