/*
 * Lets debugger breakpoints follow a Mule configuration XML file when it is renamed. initialize
 * accepts only files that MuleResourceUtils treats as config files. createPreChange collects the
 * breakpoints stored under the old name. createChange hands them, with the project name and the
 * old and new names minus ".xml", to a RenameBreakpointsChange, so it relies on createPreChange
 * having filled the breakpoints field first.
 */
package org.mule.tooling.ui.contribution.debugger.refactors;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

public class DebuggerMuleConfigRenameParticipant extends RenameParticipant
{

    /**
     * Set for any IFile, even one that is not a config file; in that case initialize returns false
     * and the participant is not used.
     */
    private IFile fileToRename;
    private Collection<BreakpointDefinition> breakpoints;
    private MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();

    @Override
    protected boolean initialize(Object element)
    {
        if ( element instanceof IFile )
        {
            this.fileToRename = (IFile) element;
            return MuleResourceUtils.isConfigFile( fileToRename );
        }
        return false;
    }

    @Override
    public String getName()
    {
        return "Debugger Mule Configuration rename hook";
    }

    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException
    {
        return null;
    }

    @Override
    public Change createPreChange(IProgressMonitor pm) throws CoreException
    {
        // The name is composed as fileName + '.xml' so this is needed to filter by name the breakpoints
        String renamedFileWithoutSuffix = removeFileExtension( fileToRename.getName() );
        // The lookup runs while breakpoints still carry the old name, e.g. orders.xml in project
        // shop is searched as project shop, config orders.
        this.breakpoints = breakpointService.findBreakpointsFromXmlConfigFile( fileToRename.getProject().getName(), renamedFileWithoutSuffix );
        return super.createPreChange( pm );
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException
    {
        if ( fileToRename != null )
        {
            // Both names lose ".xml", so renaming orders.xml to billing.xml moves breakpoints from
            // config orders to config billing.
            return new RenameBreakpointsChange( breakpointService, breakpoints, fileToRename.getProject().getName(), removeFileExtension( fileToRename.getName() ), removeFileExtension( getArguments().getNewName() ));
        }
        else
        {
            return null;
        }
    }

    private String removeFileExtension(String xmlConfigFileName){
        // replaceAll drops every ".xml" occurrence in the name, not only a trailing one; the dot
        // is escaped so it matches a literal dot.
        return xmlConfigFileName.replaceAll("\\.xml", "");
    }


}
