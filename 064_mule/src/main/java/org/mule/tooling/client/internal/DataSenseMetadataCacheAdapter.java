package org.mule.tooling.client.internal;

import com.thoughtworks.xstream.XStream;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.mule.datasense.api.metadataprovider.DataSenseMetadataCacheProvider;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.client.api.datasense.ImmutableMetadataCacheKeyInfo;
import org.mule.tooling.client.api.datasense.ImmutableMetadataResult;
import org.mule.tooling.client.api.datasense.MetadataCache;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.internal.serialization.XStreamFactory;

/**
 * Routes DataSense metadata requests through a MetadataCache that stores results as XStream XML
 * strings. Each key is built from the component id, the location's string form, the version and
 * the tooling artifact properties. A change in any of these yields a different key.
 */
public class DataSenseMetadataCacheAdapter implements DataSenseMetadataCacheProvider {

  private MetadataCache metadataCache;
  private Map<String, String> toolingArtifactProperties;
  private XStream xStream;

  public DataSenseMetadataCacheAdapter(MetadataCache metadataCache, Map<String, String> toolingArtifactProperties) {
    this.metadataCache = metadataCache;
    this.toolingArtifactProperties = toolingArtifactProperties;
    // One XStream instance both writes the XML handed to the cache and reads the XML returned from
    // it, so both directions use the same configuration.
    this.xStream = XStreamFactory.createXStream();
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String componentId,
                                                                                          Location location,
                                                                                          Long version,
                                                                                          Callable<MetadataResult<ComponentMetadataDescriptor<OperationModel>>> metadataResultSupplier) {
    // The value the cache returns is always deserialized below, even when the lambda just produced
    // it. The caller therefore gets a new object built from the XML, not the supplier's own
    // instance.
    String stringMetadataResult = metadataCache.getOperationMetadata(
                                                                     new ImmutableMetadataCacheKeyInfo(componentId,
                                                                                                       LocationFactory.toLocationDTO(location)
                                                                                                           .toString(),
                                                                                                       version,
                                                                                                       toolingArtifactProperties),
                                                                     () -> {
                                                                       // This loader is handed to the cache. It queries the
                                                                       // runtime through the supplier, and any exception
                                                                       // from the supplier is thrown out of the lambda.
                                                                       MetadataResult<ComponentMetadataDescriptor<OperationModel>> runtimeMetadataResult =
                                                                           metadataResultSupplier.call();
                                                                       // On success the failure list stays empty. Only
                                                                       // failed results get converted failure DTOs, so the
                                                                       // cache can read the outcome without parsing the
                                                                       // XML.
                                                                       List<MetadataFailure> failures = Collections.emptyList();
                                                                       if (!runtimeMetadataResult.isSuccess()) {
                                                                         failures =
                                                                             MetadataPartsFactory
                                                                                 .toMetadataFailuresDTO(runtimeMetadataResult.getFailures());
                                                                       }
                                                                       // The whole runtime result, failures included, is
                                                                       // serialized. The success flag and failure list are
                                                                       // passed alongside it as separate fields.
                                                                       return new ImmutableMetadataResult(runtimeMetadataResult
                                                                           .isSuccess(), xStream.toXML(runtimeMetadataResult),
                                                                                                          failures);
                                                                     });
    // This cast checks only the erased MetadataResult type. A cached descriptor of another model
    // type would fail later, where the caller uses it.
    return (MetadataResult<ComponentMetadataDescriptor<OperationModel>>) xStream.fromXML(stringMetadataResult);
  }

  @Override
  public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String componentId,
                                                                                    Location location,
                                                                                    Long version,
                                                                                    Callable<MetadataResult<ComponentMetadataDescriptor<SourceModel>>> metadataResultSupplier) {
    // Same flow as operation metadata, with source descriptors.
    String stringMetadataResult = metadataCache.getSourceMetadata(
                                                                  new ImmutableMetadataCacheKeyInfo(componentId,
                                                                                                    LocationFactory.toLocationDTO(location)
                                                                                                        .toString(),
                                                                                                    version,
                                                                                                    toolingArtifactProperties),
                                                                  () -> {
                                                                    MetadataResult<ComponentMetadataDescriptor<SourceModel>> runtimeMetadataResult =
                                                                        metadataResultSupplier.call();
                                                                    List<MetadataFailure> failures = Collections.emptyList();
                                                                    if (!runtimeMetadataResult.isSuccess()) {
                                                                      failures =
                                                                          MetadataPartsFactory
                                                                              .toMetadataFailuresDTO(runtimeMetadataResult.getFailures());
                                                                    }
                                                                    return new ImmutableMetadataResult(runtimeMetadataResult
                                                                        .isSuccess(), xStream.toXML(runtimeMetadataResult),
                                                                                                       failures);
                                                                  });
    // As above, only the erased MetadataResult type is checked here.
    return (MetadataResult<ComponentMetadataDescriptor<SourceModel>>) xStream.fromXML(stringMetadataResult);

  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(String componentId, Location location, Long version,
                                                               Callable<MetadataResult<MetadataKeysContainer>> metadataResultSupplier) {
    // Same flow as operation metadata, with metadata keys.
    String stringMetadataResult = metadataCache.getMetadataKeys(
                                                                new ImmutableMetadataCacheKeyInfo(componentId, LocationFactory.toLocationDTO(location)
                                                                    .toString(), version, toolingArtifactProperties),
                                                                () -> {
                                                                  MetadataResult<MetadataKeysContainer> runtimeMetadataResult =
                                                                      metadataResultSupplier.call();
                                                                  List<MetadataFailure> failures = Collections.emptyList();
                                                                  if (!runtimeMetadataResult.isSuccess()) {
                                                                    failures =
                                                                        MetadataPartsFactory
                                                                            .toMetadataFailuresDTO(runtimeMetadataResult.getFailures());
                                                                  }
                                                                  return new ImmutableMetadataResult(runtimeMetadataResult
                                                                      .isSuccess(), xStream.toXML(runtimeMetadataResult),
                                                                                                     failures);
                                                                });
    // As above, only the erased MetadataResult type is checked here.
    return (MetadataResult<MetadataKeysContainer>) xStream.fromXML(stringMetadataResult);
  }

}
