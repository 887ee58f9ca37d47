package org.mule.tooling.update.welcome;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.NewWelcomePage;

/**
 * Shows the welcome page. It may be called from a background job: the page opens on the display's thread. Where the
 * platform has no browser to show it in, the page is not shown and the reason is logged.
 */
public class WelcomePageHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Display.getDefault().asyncExec(() -> {
      NewWelcomePage page = new NewWelcomePage();
      try {
        page.open();
      } catch (SWTError e) {
        if (page.getShell() != null) {
          page.getShell().dispose();
        }
        MuleUpdatePlugin.logError("There was a problem showing the Welcome Page", e);
      }
    });
    return null;
  }
}
