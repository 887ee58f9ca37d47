/*
 * Extends the workbench error handler so that, before the default handling runs, a status carrying
 * an exception with ERROR severity publishes an error-logged event on the core event bus.
 * LoggingStatus statuses do not fire the event.
 */
package org.mule.tooling.core.errorHandling;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.WorkbenchErrorHandler;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IErrorLoggedListener;
import org.mule.tooling.utils.LoggingStatus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleStudioErrorHandler extends WorkbenchErrorHandler {

  @Override
  public void handle(final StatusAdapter statusAdapter, int style) {
    if (statusAdapter.getStatus().getException() != null) {
      boolean isLogging = statusAdapter.getStatus() instanceof LoggingStatus;
      if (statusAdapter.getStatus().getSeverity() == IStatus.ERROR && !isLogging) {
        fireEvent(statusAdapter);
      }
    }
    // Default handling runs for every status, whether or not an event was fired.
    super.handle(statusAdapter, style);
  };

  private void fireEvent(final StatusAdapter statusAdapter) {
    // The anonymous event is bound to ON_ERROR_LOGGED and hands the same status adapter to each
    // listener's onErrorLogged.
    MuleCorePlugin.getEventBus().fireEvent(new IEvent<IErrorLoggedListener>() {

      @Override
      public EventType<IErrorLoggedListener> getAssociatedType() {
        return CoreEventTypes.ON_ERROR_LOGGED;
      }

      @Override
      public void dispatch(IErrorLoggedListener handler) {
        handler.onErrorLogged(statusAdapter);
      }

    });
  }
}
