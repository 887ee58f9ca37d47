/*
 * A refactoring change that rewrites the application name of a set of debugger breakpoints when a
 * project is renamed. perform swaps each breakpoint for a copy with the new app name on the UI
 * thread. It then returns an undo change built from the breakpoints found under the new project
 * name, with the old and new names swapped.
 */
package org.mule.tooling.ui.contribution.debugger.refactors;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;

public class RenameBreakpointsProjectChange extends Change {

	private MuleBreakpointService service;
	private Collection<BreakpointDefinition> breakpoints;
	/**
	 * Read only when building the undo change.
	 */
	private String oldName;
	private String newName;

	public RenameBreakpointsProjectChange(MuleBreakpointService breakpointService,
			Collection<BreakpointDefinition> breakpoints, String oldName, String newName) {
		this.service = breakpointService;
		this.breakpoints = breakpoints;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		// syncExec blocks until the swap is done on the UI thread, so the lookup that follows
		// finds the renamed breakpoints.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				for (BreakpointDefinition b : breakpoints) {
					service.removeBreakpoint(b);
				}
				// Every old breakpoint is removed before any copy is added; copies keep all other
				// fields and change only the app name.
				for (BreakpointDefinition b : breakpoints) {
					BreakpointDefinition breakpoint = new BreakpointDefinition(b);
					breakpoint.setAppName(newName);
					service.addBreakpoint(breakpoint);
				}
			}
		});
		Collection<BreakpointDefinition> newBreakpoints = service.findBreakpointsFromProject(newName);
		// Example: renaming shop to store returns a change from store to shop over the breakpoints
		// now under store.
		return new RenameBreakpointsProjectChange(service, newBreakpoints, newName, oldName);
	}

	@Override
	public String getName() {
		return "Rename project in breakpoints";
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// An empty status counts as OK, so this change never stops the refactoring.
		RefactoringStatus status = new RefactoringStatus();
		return status;
	}

	@Override
	public Object getModifiedElement() {
		return null;
	}
}
