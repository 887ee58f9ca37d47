// Stand-in for outside code: org.mule.runtime.api.metadata.MetadataContext, with the members its callers use.
package org.mule.runtime.api.metadata;

import java.util.Optional;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.runtime.api.connection.ConnectionException;

public interface MetadataContext {

  <C> Optional<C> getConnection() throws ConnectionException;

  /**
   * Gives empty unless a context overrides it, unlike the runtime, where each metadata context
   * supplies its configuration.
   */
  default <C> Optional<C> getConfig() {
    return Optional.empty();
  }

  default org.mule.metadata.api.ClassTypeLoader getTypeLoader() {
    return new org.mule.metadata.java.api.JavaTypeLoader(MetadataContext.class.getClassLoader());
  }

  default BaseTypeBuilder getTypeBuilder() {
    return BaseTypeBuilder.create(MetadataFormat.JAVA);
  }
}
