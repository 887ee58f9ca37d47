/*
 * Toolbar command handler for turning automatic DataSense on and off. Running the command writes
 * the tool item's selection to the "datasense.automatic" preference. The handler also listens to
 * the preference store, and when that key changes it toggles the command's state. The icon it
 * supplies shows the current setting read through MetadataUtils.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.modules.core.metadata.view.MetadataViewImages;

public class EnableDisableAutomaticDataSenseHandler extends AbstractHandler
		implements IPropertyChangeListener, IElementUpdater {

	public EnableDisableAutomaticDataSenseHandler() {
		// Registering here means any change to the preference, from any source, reaches
		// propertyChange.
		getDefaultPreferenceStore().addPropertyChangeListener(this);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The trigger must be an SWT Event whose widget is a ToolItem; any other trigger causes a
		// ClassCastException.
		final ToolItem toolItem = (ToolItem) ((Event) event.getTrigger()).widget;
		boolean selected = toolItem.getSelection();
		// If the value actually changes, the store notifies propertyChange, which toggles the
		// command state, so execute does not toggle it itself.
		getDefaultPreferenceStore().setValue("datasense.automatic",
				selected);

		return null;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("datasense.automatic")) {

			ICommandService service = (ICommandService) PlatformUI
					.getWorkbench().getService(ICommandService.class);
			Command command = service.getCommand("org.mule.tooling.ui.modules.core.metadata.EnableDisableAutomaticDataSense");

			try {
				HandlerUtil.toggleCommandState(command);
			} catch (ExecutionException e) {
				MuleUIPlugin
						.getDefault()
						.logError("Cannot save DATASENSE_AUTOMATIC preference",
								e);
			}
		}
	}

	public void updateElement(final UIElement element, final Map parameters) {
		final boolean automatic = MetadataUtils.isAutomaticDataSenseEnabled();
		// Clears the text so that only the on or off icon is shown.
		element.setText("");
		element.setIcon(automatic ? MetadataViewImages.get()
				.getImageDescriptor("icons/automatic_datasense_on.png")
				: MetadataViewImages.get()
						.getImageDescriptor("icons/automatic_datasense_off.png"));
	}

	private IPreferenceStore getDefaultPreferenceStore() {
		return MuleUIPlugin.getDefault().getPreferenceStore();
	}
}
