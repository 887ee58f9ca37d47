/*
 * A lifecycle action whose doExecute does nothing and always reports success; get and the
 * one-argument constructor only record the override flag, and the no-argument constructor sets it
 * to false.
 */
package org.mule.tooling.maven.ui.actions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.model.IMuleProject;

public class PopulateRepoAction extends MavenProjectLifecycleAction
{

    public static PopulateRepoAction get(boolean override)
    {
        return new PopulateRepoAction(override);
    }

    private boolean overrideIfRepoIsAlreadyPopulated;

    public PopulateRepoAction()
    {
        this(false);
    }
    
    public PopulateRepoAction(boolean overrideIfRepoIsAlreadyPopulated)
    {
        this.overrideIfRepoIsAlreadyPopulated = overrideIfRepoIsAlreadyPopulated;
    }
    
    @Override
    public boolean doExecute(final IMuleProject muleProject, IProgressMonitor monitor)
    {
        return true;
    }

}
