package org.mule.tooling.client.internal;

import static java.util.stream.Collectors.toList;

import java.util.List;

import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataComponent;
import org.mule.tooling.client.api.metadata.MetadataFailure;

/**
 * Turns the runtime's metadata results into the API's transfer objects, which the API side can read without the
 * runtime's classes.
 */
public final class MetadataPartsFactory {

  private MetadataPartsFactory() {}

  public static List<MetadataFailure> toMetadataFailuresDTO(List<org.mule.runtime.api.metadata.resolving.MetadataFailure> failures) {
    return failures.stream().map(MetadataPartsFactory::toMetadataFailureDTO).collect(toList());
  }

  public static MetadataFailure toMetadataFailureDTO(org.mule.runtime.api.metadata.resolving.MetadataFailure failure) {
    return new MetadataFailure(failure.getMessage(), failure.getReason(), failureCodeToDTO(failure.getFailureCode()),
                               toMetadataComponentDTO(failure.getFailingComponent()));
  }

  public static FailureCode failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode failureCode) {
    return new FailureCode(failureCode.getName());
  }

  public static MetadataComponent toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent component) {
    return new MetadataComponent(component.name());
  }
}
