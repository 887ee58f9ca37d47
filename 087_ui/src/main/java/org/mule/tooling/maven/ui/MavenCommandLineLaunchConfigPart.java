/*
 * Connects a Maven command-line editor widget to a launch configuration. createControl builds the
 * widget and sends its update notifications, by key, into two cached fields. Each change is then
 * passed to the registered property-change listener as an event named after the matching launch
 * attribute. initializeFrom loads both attributes into the fields and the widget, performApply
 * writes the fields back, and setDefaults writes an empty command line and false. createControl
 * must run before initializeFrom, and the listener must be set before the widget reports a change,
 * because both paths use those fields without a null check.
 */
package org.mule.tooling.maven.ui;

import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.runtime.controller.MuleControllerHelper;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

public class MavenCommandLineLaunchConfigPart implements LaunchConfigPartExtension {
	/**
	 * Created by createControl and null until then; initializeFrom writes into it directly.
	 */
	private MavenCommandLineConfigurationComponent configurationComponent;
	private IPropertyChangeListener propertyChangeListener;
	/**
	 * Cached copies of the two launch attributes; performApply writes these, not the widget's
	 * current contents.
	 */
	private String commandLineArguments;
	private boolean updateSnapshots;

	@Override
	public Control createControl(Composite parent) {
		// The widget starts from the base command line held in the plugin preferences.
		configurationComponent = new MavenCommandLineConfigurationComponent(
				MavenUIPlugin.getDefault().getPreferences().getBaseCommandline());
		// Only notifyUpdate does anything; completion and error reports from the component are
		// dropped here.
		configurationComponent.setStatusHandler(new PartStatusHandler() {
			@Override
			public void setPartComplete(WizardPagePartExtension part, boolean isComplete) {
			}

			@Override
			public void setErrorMessage(WizardPagePartExtension part, String message) {
			}

			@Override
			public void clearErrors(WizardPagePartExtension part) {
			}

			@Override
			public void notifyUpdate(WizardPagePartExtension part, String key, Object value) {
				// Any other key is ignored, and the value is cast to String or Boolean, so the
				// component must send those types for these two keys.
				if ("key.mvn.command.line".equals(key))
					onCommandLineUpdated((String) value);
				else if ("key.mvn.update.snapshots".equals(key))
					onUpdateSnapshotsUpdated((Boolean) value);
			}
		});
		Control control = configurationComponent.createControl(parent);
		return control;
	}

	private void onUpdateSnapshotsUpdated(Boolean value) {
		// The old value is captured before the overwrite so the event carries both, e.g. false
		// then true.
		boolean oldUpdateSnapshots = updateSnapshots;
		// Unboxing means a null Boolean here throws NullPointerException.
		updateSnapshots = value;
		// The event's property name matches the launch attribute that performApply and
		// initializeFrom use.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "maven.snapshot.updates", oldUpdateSnapshots,
				updateSnapshots));
	}

	private void onCommandLineUpdated(String value) {
		String oldCommandLineArguments = commandLineArguments;
		commandLineArguments = value;
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "maven.command.line", oldCommandLineArguments,
				commandLineArguments));
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Falls back to the empty string when reading fails; the CoreException is logged and not
		// rethrown.
		String attribute = "";
		try {
			attribute = configuration.getAttribute("maven.command.line", "");
		} catch (CoreException e) {
			MuleCorePlugin
					.logError("There was a problem reading the launch configuration for the maven commandline", e);
		}
		// May write default VM arguments into the configuration before the Maven attributes are
		// applied to the widget.
		setInitialVMArgumentsIfNecessary(configuration);
		commandLineArguments = attribute;
		configurationComponent.setCommandLineArguments(attribute);
		// This local shadows the field, and the field is only assigned once the read has finished
		// or failed.
		boolean updateSnapshots = false;
		try {
			updateSnapshots = configuration.getAttribute("maven.snapshot.updates", false);
		} catch (CoreException e) {
			MuleCorePlugin
					.logError("There was a problem reading the launch configuration for the maven update snapshots", e);
		}
		this.updateSnapshots = updateSnapshots;
		configurationComponent.setUpdateSnapshots(updateSnapshots);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Writes the cached fields, which stay in step with the widget only through notifyUpdate
		// and initializeFrom.
		configuration.setAttribute("maven.command.line", commandLineArguments);
		configuration.setAttribute("maven.snapshot.updates", updateSnapshots);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("maven.command.line", "");
		configuration.setAttribute("maven.snapshot.updates", false);
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}

	@Override
	public void dispose() {
	}

    @Override
    public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
    	
    }

    @Override
    public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {
    	
    }
    
    /**
     * The initial VM arguments are joined with single spaces, e.g. ["-Xmx1g", "-Dx=y"] becomes
     * "-Xmx1g -Dx=y".
     */
    private void setInitialVMArgumentsIfNecessary(ILaunchConfiguration configuration) {
        if (shouldSetVMArgs(configuration)) {
            String vmArgs = MuleControllerHelper.getInitialVMArguments()
                    .stream()
                    .collect(Collectors.joining(" "));
            ((ILaunchConfigurationWorkingCopy) configuration).setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArgs);
        }
    }

    /**
     * True only for the Mule server launch type when the VM arguments are empty or whitespace
     * only; any CoreException is logged and yields false.
     */
    private boolean shouldSetVMArgs(ILaunchConfiguration configuration) {
        boolean shouldSetArgs = false;
        try {
            shouldSetArgs = configuration.getType().getIdentifier().equals("org.mule.tooling.runtime.muleServerLaunchType")
                    && configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "").isBlank();
        } catch (CoreException e) {
            MuleCorePlugin
                    .logError("There was a problem retrieving the Run Configuration VM arguments", e);
        }
        return shouldSetArgs;
    }
}
