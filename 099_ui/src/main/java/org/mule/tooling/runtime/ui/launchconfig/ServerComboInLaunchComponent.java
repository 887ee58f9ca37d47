/*
 * Places a target server runtime chooser in a launch configuration tab and keeps the chosen server
 * id in the "launch_mule_server_version" attribute. The chooser reports selections through a
 * status handler; each non-null server definition updates selectedId and, when a listener is set,
 * fires a change event carrying the old and new ids. initializeFrom pushes a saved or default
 * server into the chooser, and performApply writes back the last reported id.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.MuleServerManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.ServerComboChooserComponent;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandlerAdapter;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class ServerComboInLaunchComponent implements LaunchConfigPartExtension {

	private static final String GROUP_TITLE = "Target Server Runtime";
	private String defaultServerId;
	private ServerComboChooserComponent serverChooserComponent;
	private IPropertyChangeListener propertyChangeListener;
	private String selectedId;

	public ServerComboInLaunchComponent() {
		// The default id is read once here and reused by initializeFrom and setDefaults.
		defaultServerId = CoreUtils.getDefaultServerRuntimeId();
	}

	@Override
	public Control createControl(Composite parent) {
		serverChooserComponent = new ServerComboChooserComponent(GROUP_TITLE, true);
		serverChooserComponent.createControl(parent);
		serverChooserComponent.setStatusHandler(new PartStatusHandlerAdapter() {
			@Override
			public void notifyUpdate(WizardPagePartExtension part, String key, Object value) {
				// Other keys and null values are ignored and leave selectedId unchanged.
				if ("serverDefinition".equals(key) && value != null) {
					onSelectedServerChanged(value);
				}
			}
		});

		// The chooser draws into parent itself, and that same parent is what is returned.
		return parent;
	}

	private void onSelectedServerChanged(Object value) {
		String previousId = selectedId;
		// The value must be a ServerDefinition; previousId is null on the first report.
		selectedId = ((ServerDefinition) value).getId();

		// Without a listener the new id is still recorded, just not announced.
		if (propertyChangeListener != null) {
			PropertyChangeEvent event = new PropertyChangeEvent(this, "launch_mule_server_version",
					previousId, selectedId);
			propertyChangeListener.propertyChange(event);
		}
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		String savedServerId;
		try {
			savedServerId = configuration.getAttribute("launch_mule_server_version", defaultServerId);
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem retrieving the server configured for the run configuration",
					e);
			savedServerId = defaultServerId;
		}
		MuleServerManager serverManager = MuleCorePlugin.getServerManager();
		// An id the server manager does not contain is replaced by the default server.
		IServerDefinition serverDefinition = serverManager.containsServerDefinition(savedServerId)
				? serverManager.getServerDefinition(savedServerId) : CoreUtils.getDefaultServer();
		serverChooserComponent.setServerDefinition(serverDefinition);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Writes what the chooser last reported; until a report arrives selectedId is null.
		configuration.setAttribute("launch_mule_server_version", selectedId);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("launch_mule_server_version", defaultServerId);
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

	@Override
	public void dispose() {
		// Nothing to do in this case
	}
}
