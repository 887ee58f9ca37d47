// Stand-in for outside code: the extension model loaders, available while started.
package org.mule.runtime.module.artifact.activation.api.extension.discovery;

import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;

public class ExtensionModelLoaderRepository implements Startable, Stoppable {

  private boolean started;

  public static ExtensionModelLoaderRepository getExtensionModelLoaderManager() {
    return new ExtensionModelLoaderRepository();
  }

  @Override
  public void start() {
    // This stub only marks the repository as started; the runtime's manager also discovers the
    // extension model loaders when started.
    started = true;
  }

  @Override
  public void stop() {
    started = false;
  }

  public boolean isStarted() {
    return started;
  }
}
