// Stand-in for outside code: org.mule.tooling.client.api.declaration.session.DeclarationSession, with the members its callers use.
package org.mule.tooling.client.api.declaration.session;

import java.util.List;
import java.util.Map;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;
import org.mule.tooling.client.api.cache.CacheStorage;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.api.metadata.ComponentMetadataTypesDescriptor;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.api.sampledata.ComponentSampleDataResult;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;

/**
 * A session on declared configurations and components (no application): tests connections and resolves values,
 * metadata and sample data on the runtime.
 */
public interface DeclarationSession {

  ConnectionValidationResult testConnection(String configName);

  ValueResolverResult getValues(ParameterizedElementDeclaration elementDeclaration, String parameterName, boolean ignoreCache);

  ValueResolverResult getFieldValues(ParameterizedElementDeclaration elementDeclaration, String parameterName,
                                     String targetSelector, boolean ignoreCache);

  MetadataResult<ComponentMetadataTypesDescriptor> resolveComponentMetadata(ComponentElementDeclaration componentElementDeclaration,
                                                                            boolean ignoreCache);

  ComponentSampleDataResult getSampleData(ComponentElementDeclaration componentElementDeclaration);

  DeclarationSessionCacheService getCacheService();

  void dispose();

  /** Collects what a session is made of. */
  interface Builder {

    Builder withConfigurationElementDeclarations(List<ConfigurationElementDeclaration> configurationElementDeclarations);

    Builder withGlobalParameters(List<TopLevelParameterDeclaration> globalParameterDeclarations);

    Builder withSessionProperties(Map<String, String> sessionProperties);

    Builder withDependency(Dependency dependency);

    Builder withCacheStorage(CacheStorage cacheStorage);

    Builder internalWithCacheStorage(Map<String, ?> cacheStorage);

    DeclarationSession build();
  }
}
