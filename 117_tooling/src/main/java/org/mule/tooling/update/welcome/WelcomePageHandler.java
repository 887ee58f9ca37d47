package org.mule.tooling.update.welcome;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.update.NewWelcomePage;

/**
 * Shows the welcome page. It may be called from a background job: the page opens on the display's thread.
 */
public class WelcomePageHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Display.getDefault().asyncExec(() -> new NewWelcomePage().open());
    return null;
  }
}
