/*
 * Handler that moves keyboard focus to the next of the display's shells that have data attached.
 */
package org.mule.tooling.ui.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ShellNavigatorHandler extends AbstractHandler {

    /**
     * Gives focus to the next shell that has data attached, starting after the active shell
     * and wrapping around.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Only shells whose getData is non-null take part, and they keep the order that
        // Display.getShells gives.
        List<Shell> shellsWithData = Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells()).filter(shell -> shell.getData() != null).collect(Collectors.toList());
        Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        int activeShellIndex = shellsWithData.indexOf(activeShell);
        List<Shell> ordered = new ArrayList<>();
        // The list is rotated so the search starts just after the active shell and leaves it out:
        // with shells A, B, C and B active, the order is C then A. If the active shell has no
        // data, every data shell is tried from the start.
        if (activeShellIndex != -1) {
            ordered.addAll(shellsWithData.subList(activeShellIndex + 1, shellsWithData.size()));
            ordered.addAll(shellsWithData.subList(0, activeShellIndex));
        } else {
            ordered.addAll(shellsWithData);
        }
        for (Shell shell : ordered) {
            // forceFocus can refuse, in which case the next candidate is tried; if none accepts,
            // or no shell has data, focus stays where it is.
            if (shell.forceFocus()) {
                break;
            }
        }
        return null;
    }
}
