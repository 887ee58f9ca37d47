/*
 * Plugin activator that keeps the running instance in a static field for getDefault, sets
 * preference defaults, and schedules a UI job that wires the debug perspective contexts. If the
 * active window already shows the debug perspective, the job activates both debug contexts and
 * hands those activations to a MuleDebugPerspectiveListener, which then activates and deactivates
 * them as the perspective changes. stop clears the static field before delegating.
 */
package org.mule.tooling.ui.contribution.debugger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.WorkbenchJob;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.mule.tooling.ui.contribution.debugger";
	
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// setDefault only supplies values used when the preference store holds no user value for
		// these keys.
		getPreferenceStore().setDefault("exception-breakpoint-enabled", true);
		getPreferenceStore().setDefault("switch.to.debug.perspective", "prompt");
		WorkbenchJob workbenchJob = new WorkbenchJob("Add perspective change listener") {
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IPerspectiveDescriptor perspective = workbenchWindow.getActivePage().getPerspective();
				
				// The activations stay null when another perspective is open at startup, and the
				// listener's null checks then skip deactivation until the perspective is first
				// activated.
				IContextActivation contextActivation = null;
				IContextActivation openEvaluatePopupContext = null;
				
				if("org.mule.tooling.ui.debugPerspective".equals(perspective.getId())){
					final IContextService contextService = ((IContextService) PlatformUI.getWorkbench()
						.getService(IContextService.class));
					
					contextActivation = contextService.activateContext("org.mule.tooling.contexts.muleDebugPerspective");
					
					openEvaluatePopupContext = contextService.activateContext("org.mule.tooling.contexts.openEvaluatePopup");
				}
				
				// Passing the startup activations lets the first perspectiveDeactivated release
				// contexts that were activated here rather than by the listener.
				workbenchWindow.addPerspectiveListener(new MuleDebugPerspectiveListener(contextActivation, openEvaluatePopupContext));
				return Status.OK_STATUS;
			}
		};
		workbenchJob.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Clearing the field before super.stop makes getDefault return null once shutdown has
		// begun.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
