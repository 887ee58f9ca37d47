/*
 * Lets debugger breakpoints follow a project when it is renamed. initialize accepts any IProject.
 * createPreChange collects the project's breakpoints under the old name, and createChange wraps
 * them with the old and new names in a RenameBreakpointsProjectChange.
 */
package org.mule.tooling.ui.contribution.debugger.refactors;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

public class DebuggerProjectRenameParticipant extends RenameParticipant
{

    private IProject project;
    private Collection<BreakpointDefinition> breakpoints;
    private MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();

    @Override
    protected boolean initialize(Object element)
    {
        if ( element instanceof IProject )
        {
            this.project = (IProject) element;
            // No further filter: every project rename gets this participant, whether or not the
            // project has breakpoints.
            return true;
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "Debugger project rename participant";
    }

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
    {
        return null;
    }

    @Override
    public Change createPreChange(IProgressMonitor pm) throws CoreException
    {
        // The lookup uses the old project name and must happen before createChange, which passes
        // this collection on unchanged.
        this.breakpoints = breakpointService.findBreakpointsFromProject( project.getName() );
        return super.createPreChange( pm );
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException
    {
        if ( project != null )
        {
            // getNewName is used as is, since a project name has no extension to strip.
            return new RenameBreakpointsProjectChange( breakpointService, breakpoints, project.getName(), getArguments().getNewName() );
        }
        else
        {
            return null;
        }
    }



}
