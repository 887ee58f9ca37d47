// Stand-in for outside code: org.mule.runtime.core.api.lifecycle.LifecycleUtils, with the members its callers use.
package org.mule.runtime.core.api.lifecycle;

import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;

public final class LifecycleUtils {

  private LifecycleUtils() {
  }

  public static void initialiseIfNeeded(Object object) throws InitialisationException {
    if (object instanceof Initialisable) {
      ((Initialisable) object).initialise();
    }
  }

  public static void startIfNeeded(Object object) throws org.mule.runtime.api.exception.MuleException {
    if (object instanceof org.mule.runtime.api.lifecycle.Startable) {
      ((org.mule.runtime.api.lifecycle.Startable) object).start();
    }
  }

  public static void stopIfNeeded(Object object) throws org.mule.runtime.api.exception.MuleException {
    if (object instanceof org.mule.runtime.api.lifecycle.Stoppable) {
      ((org.mule.runtime.api.lifecycle.Stoppable) object).stop();
    }
  }

  /** A failure to dispose is logged, not thrown. */
  public static void disposeIfNeeded(Object object, org.slf4j.Logger logger) {
    if (object instanceof org.mule.runtime.api.lifecycle.Disposable) {
      try {
        ((org.mule.runtime.api.lifecycle.Disposable) object).dispose();
      } catch (RuntimeException e) {
        logger.warn("Error disposing " + object, e);
      }
    }
  }
}
