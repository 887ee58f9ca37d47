/*
 * Lets the user pick the server runtime that a launch configuration targets, and keeps its id in
 * the "launch_mule_server_version" attribute. The chooser built in createControl reports each pick
 * through a status handler. onSelectedServerChanged then records the id in selectedId and tells
 * the listener set through setPropertyChangeListener. initializeFrom restores the saved id and
 * falls back to the default server when the id is missing or no longer registered. performApply
 * writes selectedId back to the configuration.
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
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.MuleServerManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.common.ServerChooserComponent;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandlerAdapter;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class ServerInLaunchComponent implements LaunchConfigPartExtension {

	private static final String GROUP_TITLE = "Target Server Runtime";
	/**
	 * Read once, when the component is created, and used both as the missing-attribute fallback
	 * and as the default written by setDefaults.
	 */
	private String defaultServerId = CoreUtils.getDefaultServerRuntimeId();
	private ServerChooserComponent serverChooserComponent;
	private IPropertyChangeListener propertyChangeListener;
	/**
	 * Id of the server the chooser last reported; it stays null until the chooser reports one.
	 */
	private String selectedId;

	@Override
	public Control createControl(Composite parent) {
		this.serverChooserComponent = new ServerChooserComponent(GROUP_TITLE);
		serverChooserComponent.createControl(parent);
		serverChooserComponent.setStatusHandler(new PartStatusHandlerAdapter() {

			@Override
			public void notifyUpdate(WizardPagePartExtension part, String key, Object value) {
				// Only non-null "serverDefinition" updates count, so other keys and a cleared
				// selection leave selectedId at the last real pick.
				if ("serverDefinition".equals(key) &&
					value != null) {
					onSelectedServerChanged(value);

				}
			}

		});
		return parent;
	}

	private void onSelectedServerChanged(Object value) {
		String previousId = selectedId;
		// The value is cast without a check, so anything other than an IServerDefinition would
		// throw ClassCastException.
		selectedId = ((IServerDefinition) value).getId();
		if (this.propertyChangeListener != null) {
			// The event carries both ids; the first pick goes from null to the chosen id.
			PropertyChangeEvent event = new PropertyChangeEvent(this, "launch_mule_server_version", previousId, selectedId);
			this.propertyChangeListener.propertyChange(event);

		}
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		String savedServerId;
		try {
			savedServerId = configuration.getAttribute("launch_mule_server_version", defaultServerId);
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem retrieving the server configured for the run configuration", e);
			savedServerId = defaultServerId;
		}

		final MuleServerManager serverManager = MuleCorePlugin.getServerManager();
		// There are two fallbacks. A missing attribute gives defaultServerId, and an id the server
		// manager does not know gives CoreUtils.getDefaultServer() instead of a failed lookup.
		IServerDefinition serverDefinition = serverManager.containsServerDefinition(savedServerId) ? serverManager
			.getServerDefinition(savedServerId) : CoreUtils.getDefaultServer();
		this.serverChooserComponent.setServerDefinition(serverDefinition);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Stores the id the chooser last reported, which is null if it has reported none.
		configuration.setAttribute("launch_mule_server_version", this.selectedId);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("launch_mule_server_version", this.defaultServerId);
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

}
