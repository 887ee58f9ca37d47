/*
 * Adapts metadata caching to an external datasense cache that works with strings. Each request
 * builds a key from the component id, its location, an effective timestamp and the tooling
 * artifact properties, and hands the delegate a callable that runs the resolver, converts any
 * failures to DTOs and packs the whole result as Base64-encoded Kryo bytes. Whatever string comes
 * back is decoded and deserialized into the result type. Dispose and key invalidation do nothing
 * here. The timestamp is read from the "timestamp" doc attribute of the component and, when one is
 * referenced, its configuration, whose top-level element is found in a lazily loaded artifact AST.
 */
package org.mule.tooling.client.internal.metadata;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.mule.datasense.enrichment.model.IdComponentModelSelector;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.tooling.client.api.datasense.ImmutableMetadataCacheKeyInfo;
import org.mule.tooling.client.api.datasense.ImmutableMetadataResult;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.internal.MetadataPartsFactory;
import org.mule.tooling.client.internal.serialization.KryoFactory;

public class LegacyToolingMetadataCache implements MetadataCache {

  /**
   * Name of the doc attribute parsed as a long in resolveTimestamp.
   */
  public static final String TIMESTAMP = "timestamp";
  /**
   * The artifact AST is loaded only when a component references a configuration that has to be
   * looked up.
   */
  private final LazyValue<ArtifactAst> artifactAstLazyValue;
  private final Map<String, String> toolingArtifactProperties;
  private final org.mule.tooling.client.api.datasense.MetadataCache delegate;
  /**
   * Kryo instances are borrowed from this pool for each serialize or deserialize call.
   */
  private final KryoPool kryoPool;

  public LegacyToolingMetadataCache(LazyValue<ArtifactAst> artifactAstLazyValue,
                                    Map<String, String> toolingArtifactProperties,
                                    org.mule.tooling.client.api.datasense.MetadataCache delegate) {
    this.artifactAstLazyValue = artifactAstLazyValue;
    this.toolingArtifactProperties = toolingArtifactProperties;
    this.delegate = delegate;
    this.kryoPool = new KryoPool.Builder(() -> KryoFactory.defaultKryo()).build();
  }

  @Override
  public MetadataResult<OperationModel> getOperationMetadata(ComponentAst componentAst,
                                                             Callable<MetadataResult<OperationModel>> resolver) {
    // The returned value is cast to String and fed to deserialize, so it must be Base64 text in
    // the form serialize produces.
    return deserialize((String) delegate.getOperationMetadata(
        new ImmutableMetadataCacheKeyInfo(getComponentId(componentAst), componentAst.getLocation().getLocation(),
                                          resolveEffectiveTimestamp(componentAst), toolingArtifactProperties),
        () -> {
          // The full result is serialized whether it succeeded or not; failures are also copied as
          // DTOs so they are readable without deserializing.
          MetadataResult<OperationModel> result = resolver.call();
          List<MetadataFailure> failures = Collections.emptyList();
          if (!result.isSuccess()) {
            failures = MetadataPartsFactory.toMetadataFailuresDTO(result.getFailures());
          }
          return new ImmutableMetadataResult(result.isSuccess(),
                                             serialize(result), failures);
        }));
  }

  @Override
  public MetadataResult<SourceModel> getSourceMetadata(ComponentAst componentAst,
                                                       Callable<MetadataResult<SourceModel>> resolver) {
    return deserialize((String) delegate.getSourceMetadata(
        new ImmutableMetadataCacheKeyInfo(getComponentId(componentAst), componentAst.getLocation().getLocation(),
                                          resolveEffectiveTimestamp(componentAst), toolingArtifactProperties),
        () -> {
          MetadataResult<SourceModel> result = resolver.call();
          List<MetadataFailure> failures = Collections.emptyList();
          if (!result.isSuccess()) {
            failures = MetadataPartsFactory.toMetadataFailuresDTO(result.getFailures());
          }
          return new ImmutableMetadataResult(result.isSuccess(),
                                             serialize(result), failures);
        }));
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentAst componentAst,
                                                               Callable<MetadataResult<MetadataKeysContainer>> resolver) {
    return deserialize((String) delegate.getMetadataKeys(
        new ImmutableMetadataCacheKeyInfo(getComponentId(componentAst), componentAst.getLocation().getLocation(),
                                          resolveEffectiveTimestamp(componentAst), toolingArtifactProperties),
        () -> {
          MetadataResult<MetadataKeysContainer> result = resolver.call();
          List<MetadataFailure> failures = Collections.emptyList();
          if (!result.isSuccess()) {
            failures = MetadataPartsFactory.toMetadataFailuresDTO(result.getFailures());
          }
          return new ImmutableMetadataResult(result.isSuccess(),
                                             serialize(result), failures);
        }));
  }

  /**
   * Cache lifetime is left to the delegate; nothing is removed here.
   */
  @Override
  public void dispose(ComponentAst componentAst) {

  }

  @Override
  public void invalidateMetadataKeysFor(ComponentAst componentAst) {

  }

  private String serialize(Object object) {
    try {
      try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
        try (Output output = new Output(byteArrayOutputStream)) {
          kryoPool.run(kryo -> {
            // writeClassAndObject records the class, which lets deserialize rebuild the object
            // without being told its type.
            kryo.writeClassAndObject(output, object);
            return null;
          });
        }
        // Read only after the Output is closed, because Output buffers writes and closing it
        // flushes them into the byte stream.
        return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
      }
    } catch (IOException e) {
      throw new ToolingException("Error while creating object from serialization", e);
    }
  }

  private <T> T deserialize(String content) {
    try (Input input = new Input(new ByteArrayInputStream(Base64.getDecoder().decode(content)))) {
      // The cast is unchecked; T is taken from the caller, so a stored object of another type
      // fails only where it is used.
      return kryoPool.run(kryo -> (T) kryo.readClassAndObject(input));
    }
  }

  private Optional<Long> resolveTimestamp(ComponentAst componentAst) {
    if (componentAst == null) {
      return Optional.empty();
    }
    try {
      // A missing attribute makes parseLong receive null, which throws NumberFormatException, so
      // absent and non-numeric values both give empty; "250" gives 250.
      return Optional.ofNullable(Long.parseLong(componentAst.getMetadata().getDocAttributes().get(TIMESTAMP)));
    } catch (NumberFormatException e) {
      return Optional.empty();
    }
  }

  private Optional<String> getConfigurationRef(ComponentAst componentAst) {
    // Looks up the config-ref parameter in the "General" group; a component without it has no
    // related configuration.
    ComponentParameterAst componentAstParameter = componentAst.getParameter("General", "config-ref");
    if (componentAstParameter == null) {
      return Optional.empty();
    }
    return componentAstParameter.getValue().getValue();
  }

  private String getComponentId(ComponentAst componentAst) {
    return IdComponentModelSelector.getComponentId(componentAst);
  }

  /**
   * Example: component 100 and configuration 250 give 250; component 100 and a configuration with
   * no timestamp give null; no config-ref or no matching element gives the component's own
   * timestamp.
   */
  private Long resolveEffectiveTimestamp(ComponentAst componentAst) {
    Long componentTimestamp = resolveTimestamp(componentAst).orElse(null);
    Optional<ComponentAst> relatedConfigurationOptional =
        getConfigurationRef(componentAst).flatMap(globalElementName -> artifactAstLazyValue.get()
            .topLevelComponentsStream().filter(topLevelComponentAst -> globalElementName
                .equals(topLevelComponentAst.getComponentId().orElse(null)))
            .findAny());
    if (relatedConfigurationOptional.isPresent()) {
      Long configurationTimestamp = resolveTimestamp(relatedConfigurationOptional.get()).orElse(null);
      return componentTimestamp != null && configurationTimestamp != null ? Long.max(componentTimestamp, configurationTimestamp)
          : null;
    }
    return componentTimestamp;
  }

}
