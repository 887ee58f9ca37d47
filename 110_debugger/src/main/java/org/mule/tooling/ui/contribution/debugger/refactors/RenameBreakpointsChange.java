/*
 * A refactoring change that moves a set of debugger breakpoints from one config name to another
 * within one project. perform swaps each given breakpoint for a copy carrying the new config name
 * on the UI thread. It then builds its own undo: a change over the breakpoints now found under the
 * new name, with the two names swapped.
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

public class RenameBreakpointsChange extends Change {

	private MuleBreakpointService service;
	private Collection<BreakpointDefinition> breakpoints;
	private String projectName;
	/**
	 * Read only when building the undo change, where it becomes the target name.
	 */
	private String oldName;
	private String newName;

	public RenameBreakpointsChange(MuleBreakpointService breakpointService, Collection<BreakpointDefinition> breakpoints,
			String projectName, String oldName, String newName) {
		this.service = breakpointService;
		this.breakpoints = breakpoints;
		this.projectName = projectName;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		// syncExec runs the swap on the UI thread and blocks until it ends, so the lookup that
		// follows already sees the moved breakpoints.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				for (BreakpointDefinition b : breakpoints) {
					service.removeBreakpoint(b);
				}
				// All given breakpoints are removed before any copy is added; each copy keeps the
				// fields of its source except the config name set next.
				for (BreakpointDefinition b : breakpoints) {
					BreakpointDefinition breakpoint = new BreakpointDefinition(b);
					breakpoint.setConfigName(newName);
					service.addBreakpoint(breakpoint);
				}
			}
		});
		Collection<BreakpointDefinition> newBreakpoints = service.findBreakpointsFromXmlConfigFile(projectName,
				newName);
		// Example: moving orders to billing returns a change from billing back to orders, so
		// performing it reverses the rename.
		return new RenameBreakpointsChange(service, newBreakpoints, projectName, newName, oldName);
	}

	@Override
	public String getName() {
		return "Rename config in breakpoints";
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		RefactoringStatus status = new RefactoringStatus();
		// An empty status counts as OK, so this change never blocks the refactoring.
		return status;
	}

	@Override
	public Object getModifiedElement() {
		return null;
	}
}
