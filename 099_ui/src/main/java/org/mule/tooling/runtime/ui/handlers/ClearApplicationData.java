/*
 * Command handler that deletes the Mule data folder of the default server returned by CoreUtils.
 */
package org.mule.tooling.runtime.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.runtime.launch.RuntimeUtils;

public class ClearApplicationData extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    RuntimeUtils.deleteMuleDataFolder(CoreUtils.getDefaultServer());
    // Handlers return null when they have no execution result.
    return null;
  }

}
