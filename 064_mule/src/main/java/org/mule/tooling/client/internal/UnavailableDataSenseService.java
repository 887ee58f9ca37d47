/*
 * Both DataSense entry points and the by-name dispatch throw without reading their arguments. As a
 * result, an unknown method name also gets the DataSense message rather than a method-not-found
 * error.
 */
package org.mule.tooling.client.internal;

import static java.lang.String.format;

import java.util.Optional;

import org.mule.runtime.core.api.config.bootstrap.ArtifactType;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.datasense.DataSenseService;

/**
 * DataSense service of an artifact that DataSense is not offered for: every call fails, naming the artifact type.
 */
public class UnavailableDataSenseService implements DataSenseService, Command {

  /**
   * Used only for the message.
   */
  private final ArtifactType artifactType;

  public UnavailableDataSenseService(ArtifactType artifactType) {
    this.artifactType = artifactType;
  }

  @Override
  public Optional<DataSenseInfo> resolveDataSense(DataSenseRequest dataSenseRequest) {
    // This never returns an empty Optional; the call itself fails.
    throw newIllegalStateException();
  }

  @Override
  public Optional<DataSenseComponentInfo> resolveComponentDataSense(DataSenseRequest dataSenseRequest) {
    throw newIllegalStateException();
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    throw newIllegalStateException();
  }

  private IllegalStateException newIllegalStateException() {
    // A new exception is made on each call. The type is printed through its toString, so a null
    // type prints "null".
    return new IllegalStateException(format("DataSense cannot be calculated for artifact: %s", artifactType));
  }
}
