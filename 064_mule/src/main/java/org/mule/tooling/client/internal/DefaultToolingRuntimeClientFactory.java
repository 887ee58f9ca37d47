package org.mule.tooling.client.internal;

import static java.util.Collections.singletonList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.serialization.KryoServerSerializer;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The entry point of the tooling runtime client: the bootstrap loads this class by name in the tooling class loader,
 * makes it with the tooling version (and a working folder), selects the serialization with
 * {@link #setSerialization(String)}, calls {@link #initialise()} and then reaches it through {@link #invokeMethod}.
 * Each {@link #create()} gives a new builder of clients; disposing the factory disposes every client it built and, when
 * the working folder was made here, deletes it. It is not typed as the API factory: the bootstrap wraps it.
 */
public class DefaultToolingRuntimeClientFactory implements Command, Disposable {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultToolingRuntimeClientFactory.class);
  private static final String KRYO = "kryo";

  private final String toolingVersion;
  private final File workingDirectory;
  private final boolean deleteWorkingDirectoryOnDispose;
  private final List<DefaultToolingRuntimeClientBuilder> builders = new ArrayList<>();
  private Serializer serializer = new KryoServerSerializer();
  private static final String EXTENSION_MODEL_SERVICE_CACHE_DISABLE = "tooling.client.ExtensionModelServiceCache.disable";
  private final Optional<ExtensionModelServiceCache> extensionModelServiceCache;
  private boolean disposed;

  public DefaultToolingRuntimeClientFactory(String toolingVersion) {
    this(toolingVersion, null);
  }

  public DefaultToolingRuntimeClientFactory(String toolingVersion, File workingDirectory) {
    this.toolingVersion = toolingVersion;
    this.deleteWorkingDirectoryOnDispose = workingDirectory == null;
    this.workingDirectory = workingDirectory == null ? createTemporaryWorkingDirectory() : workingDirectory;
    this.extensionModelServiceCache = Boolean.getBoolean(EXTENSION_MODEL_SERVICE_CACHE_DISABLE) ? Optional.empty()
        : Optional.of(new ExtensionModelServiceCache(toolingVersion));
  }

  private static File createTemporaryWorkingDirectory() {
    try {
      return Files.createTempDirectory("tooling-runtime-client").toFile();
    } catch (IOException e) {
      throw new ToolingException("Couldn't create the working folder of the tooling runtime client", e);
    }
  }

  private List<String> getSupportedSerialization() {
    return singletonList(KRYO);
  }

  /**
   * Selects the form in which values cross to and from the API side; only the Kryo form is offered.
   */
  public void setSerialization(String serialization) {
    if (!getSupportedSerialization().contains(serialization)) {
      throw new IllegalArgumentException(String.format("Serialization '%s' is not supported, use one of %s", serialization,
                                                       getSupportedSerialization()));
    }
    this.serializer = new KryoServerSerializer();
  }

  public void initialise() {
    if (!workingDirectory.exists() && !workingDirectory.mkdirs()) {
      throw new ToolingException("Couldn't create the working folder " + workingDirectory);
    }
    LOGGER.info("Tooling runtime client {} working in {}", toolingVersion, workingDirectory);
  }

  public synchronized DefaultToolingRuntimeClientBuilder create() {
    if (disposed) {
      throw new IllegalStateException("The tooling runtime client factory has been disposed");
    }
    DefaultToolingRuntimeClientBuilder builder =
        new DefaultToolingRuntimeClientBuilder(toolingVersion, workingDirectory, serializer, extensionModelServiceCache);
    builders.add(builder);
    return builder;
  }

  @Override
  public synchronized void dispose() {
    if (disposed) {
      return;
    }
    disposed = true;
    builders.forEach(this::dispose);
    builders.clear();
    extensionModelServiceCache.ifPresent(this::dispose);
    if (deleteWorkingDirectoryOnDispose) {
      FileUtils.deleteQuietly(workingDirectory);
    }
  }

  private void dispose(Disposable disposable) {
    try {
      disposable.dispose();
    } catch (Exception e) {
      LOGGER.warn("Error while disposing " + disposable, e);
    }
  }

  @Override
  public Object invokeMethod(String methodName, String[] classes, String[] arguments) {
    switch (methodName) {
      case "create":
        return create();
      case "dispose":
        dispose();
        return null;
      default:
        throw Command.methodNotFound(this.getClass(), methodName);
    }
  }
}
