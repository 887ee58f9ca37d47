// Stand-in for outside code: org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty, with the members its callers use.
package org.mule.runtime.extension.api.property;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.meta.model.ModelProperty;

/**
 * Tells which type resolvers a component has (output, attributes, each parameter's) and whether each needs a connection
 * or a configuration to resolve.
 */
public class TypeResolversInformationModelProperty implements ModelProperty {

  private final ResolverInformation outputResolver;
  private final ResolverInformation attributesResolver;
  private final Map<String, ResolverInformation> parameterResolvers;
  private org.mule.runtime.extension.api.property.ResolverInformation keysResolver;
  private boolean partialTypeKeyResolver;

  public TypeResolversInformationModelProperty(ResolverInformation outputResolver, ResolverInformation attributesResolver,
                                               Map<String, ResolverInformation> parameterResolvers) {
    this.outputResolver = outputResolver;
    this.attributesResolver = attributesResolver;
    this.parameterResolvers = parameterResolvers;
  }

  public TypeResolversInformationModelProperty(ResolverInformation outputResolver, ResolverInformation attributesResolver,
                                               Map<String, ResolverInformation> parameterResolvers,
                                               ResolverInformation keysResolver, boolean partialTypeKeyResolver) {
    this(outputResolver, attributesResolver, parameterResolvers);
    this.keysResolver = keysResolver;
    this.partialTypeKeyResolver = partialTypeKeyResolver;
  }

  public Optional<org.mule.runtime.extension.api.property.ResolverInformation> getKeysResolver() {
    return Optional.ofNullable(keysResolver);
  }

  /** Whether the keys resolver gives the keys one level at a time, each level after the ones already chosen. */
  public boolean isPartialTypeKeyResolver() {
    return partialTypeKeyResolver;
  }

  public Optional<ResolverInformation> getOutputResolver() {
    return Optional.ofNullable(outputResolver);
  }

  public Optional<ResolverInformation> getAttributesResolver() {
    return Optional.ofNullable(attributesResolver);
  }

  public Optional<ResolverInformation> getParameterResolver(String parameterName) {
    return Optional.ofNullable(parameterResolvers.get(parameterName));
  }

  @Override
  public String getName() {
    return "typeResolversInformation";
  }

  @Override
  public boolean isPublic() {
    return true;
  }

  /** A resolver: its name and what it needs. */
  public static class ResolverInformation implements Serializable, org.mule.runtime.extension.api.property.ResolverInformation {

    private final String resolverName;
    private final boolean requiresConnection;
    private final boolean requiresConfiguration;

    public ResolverInformation(String resolverName, boolean requiresConnection, boolean requiresConfiguration) {
      this.resolverName = resolverName;
      this.requiresConnection = requiresConnection;
      this.requiresConfiguration = requiresConfiguration;
    }

    public String getResolverName() {
      return resolverName;
    }

    public boolean isRequiresConnection() {
      return requiresConnection;
    }

    public boolean isRequiresConfiguration() {
      return requiresConfiguration;
    }
  }
}
