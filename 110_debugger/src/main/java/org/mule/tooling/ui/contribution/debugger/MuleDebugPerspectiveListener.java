/*
 * Perspective listener that activates the debug-perspective context and the evaluate-popup context
 * when the debug perspective becomes active, and deactivates them when it is left. It holds the
 * two current activation handles, either passed in by the constructor or replaced on each
 * activation, so that the next deactivation releases the most recent ones. Events for perspectives
 * with any other id are ignored.
 */
package org.mule.tooling.ui.contribution.debugger;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public final class MuleDebugPerspectiveListener extends PerspectiveAdapter {
		private IContextActivation debugContextActivation;
		private IContextActivation openEvaluatePopupContext;

		public MuleDebugPerspectiveListener(
				IContextActivation contextActivation,
				IContextActivation openEvaluatePopupContext) {
			this.debugContextActivation = contextActivation;
			this.openEvaluatePopupContext = openEvaluatePopupContext;
		}

		@Override
		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective) {
			if("org.mule.tooling.ui.debugPerspective".equals(perspective.getId())){
				IContextService contextService = ((IContextService) PlatformUI.getWorkbench()
					.getService(IContextService.class));
				
				// Storing the new handles here means the matching perspectiveDeactivated call
				// releases exactly these activations.
				this.debugContextActivation = contextService.activateContext("org.mule.tooling.contexts.muleDebugPerspective");
				this.openEvaluatePopupContext = contextService.activateContext("org.mule.tooling.contexts.openEvaluatePopup");
				
			}
		}
		
		@Override
		public void perspectiveDeactivated(IWorkbenchPage page,
				IPerspectiveDescriptor perspective) {
			if("org.mule.tooling.ui.debugPerspective".equals(perspective.getId())){
				IContextService contextService = ((IContextService) PlatformUI.getWorkbench()
					.getService(IContextService.class));
				
				// A handle can still be null when the listener was built with nulls and the debug
				// perspective has not been activated since.
				if(debugContextActivation != null){
					contextService.deactivateContext(this.debugContextActivation);
				}
				
				if(openEvaluatePopupContext != null){
					contextService.deactivateContext(openEvaluatePopupContext);
				}
			}
			
		}
	}
