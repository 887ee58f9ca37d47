/*
 * Finds the key sequence bound to a workbench command by its id and returns it as display text for
 * that command.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class BindingServiceHelper {

	public static String getShortcut(String commandId) {
		String keyBinding = "";
		final IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(
				IBindingService.class);
		// Scans every binding without stopping early, so if several match, the last one in
		// iteration order wins. An empty string is returned when none match.
		for (Binding binding : bindingService.getBindings()) {
			final ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();
			if (parameterizedCommand != null) {
				final Command command = parameterizedCommand.getCommand();
				if (command != null) {
					if (commandId.equals(command.getId())) {
						keyBinding = binding.getTriggerSequence().format();
					}
				}
			}
		}
		return keyBinding;
	}
}
