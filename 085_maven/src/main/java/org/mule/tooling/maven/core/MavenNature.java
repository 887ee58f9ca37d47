/*
 * Eclipse project nature whose configure and deconfigure add the MavenBuilder command to the
 * project's build spec or take it away. Both copy the spec into a list, change it, write it back
 * into the description and save the description on the project. Both need getProject to be
 * non-null, which the platform provides through setProject.
 */
package org.mule.tooling.maven.core;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class MavenNature implements IProjectNature {
    
    public static final String NATURE_ID = "org.mule.tooling.maven.mavenNature";
    
    private IProject project;
    
    @Override
    public void configure() throws CoreException {
        IProjectDescription description = getProject().getDescription();
        ICommand mavenBuilderCommand = MavenBuilder.getMavenBuilderCommand(description);
        // getBuildSpec gives a fixed array, so it is copied into an ArrayList that can grow.
        ArrayList<ICommand> buildSpec = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
        // No check for an existing entry is made, so configuring twice leaves two builder
        // commands.
        buildSpec.add(mavenBuilderCommand);
        ICommand[] newBuildSpec = buildSpec.toArray(new ICommand[buildSpec.size()]);
        description.setBuildSpec(newBuildSpec);
        // Changes to the description take effect only once it is set back on the project; null
        // means no progress monitor.
        getProject().setDescription(description, null);
    }
    
    @Override
    public void deconfigure() throws CoreException {
        IProjectDescription description = getProject().getDescription();
        ICommand mavenBuilderCommand = MavenBuilder.getMavenBuilderCommand(description);
        ArrayList<ICommand> buildSpec = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
        // remove depends on equality with a newly made command; if no entry equals it, the spec is
        // saved unchanged.
        buildSpec.remove(mavenBuilderCommand);
        ICommand[] newBuildSpec = buildSpec.toArray(new ICommand[buildSpec.size()]);
        description.setBuildSpec(newBuildSpec);
        getProject().setDescription(description, null);
    }
    
    @Override
    public IProject getProject() {
        return project;
    }
    
    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
