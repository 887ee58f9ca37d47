/*
 * Adapts Aether's file-processing service contract to Takari's locking file processor. The service
 * locator calls initService, which looks up the registered FileManager and builds the delegate
 * from it. Every file operation afterwards is forwarded unchanged to that delegate, so initService
 * has to run before any other method.
 */
package org.mule.tooling.client.aether.concurrency;

import io.takari.filemanager.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.eclipse.aether.spi.io.FileProcessor;
import org.eclipse.aether.spi.locator.Service;
import org.eclipse.aether.spi.locator.ServiceLocator;

/**
 * A File Processor based on {@link io.takari.filemanager.FileManager} that delegates to Takari's locking file processor.
 */
public class LockingFileProcessor implements FileProcessor, Service {

  /**
   * Delegate built in initService; it stays null until the locator initializes this service.
   */
  private io.takari.aether.concurrency.LockingFileProcessor lockingFileProcessor;

  @Override
  public void initService(ServiceLocator serviceLocator) {
    FileManager fileManager = serviceLocator.getService(FileManager.class);
    // Stops initialization with a NullPointerException naming the FileManager class, rather than
    // building a delegate without a file manager.
    Objects.requireNonNull(fileManager, String.format("%s has to be registered in ServiceLocator", FileManager.class.getName()));
    lockingFileProcessor = new io.takari.aether.concurrency.LockingFileProcessor(fileManager);
  }

  @Override
  public boolean mkdirs(File directory) {
    return lockingFileProcessor.mkdirs(directory);
  }

  @Override
  public void write(File target, String data) throws IOException {
    lockingFileProcessor.write(target, data);
  }

  @Override
  public void write(File target, InputStream source) throws IOException {
    lockingFileProcessor.write(target, source);
  }

  @Override
  public void move(File source, File target) throws IOException {
    lockingFileProcessor.move(source, target);
  }

  @Override
  public void copy(File source, File target) throws IOException {
    lockingFileProcessor.copy(source, target);
  }

  @Override
  public long copy(File source, File target, ProgressListener progressListener) throws IOException {
    // Passes the delegate's returned count straight back, unlike the void copy overload above.
    return lockingFileProcessor.copy(source, target, progressListener);
  }
}
