/*
 * Wraps another StudioGoalRunner so that running the studio goal for a project also records the
 * outcome on that project: a nonzero result sets a problem marker naming the project, and zero
 * clears it. The File overload and cancelBuild pass straight through to the wrapped runner and
 * leave markers untouched.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.maven.MavenMuleProjectDecorator;

public class ProblemMarkerAware implements StudioGoalRunner
{

    private static final String PROBLEM_MARKER_MESSAGE =
            "Build problem on project %s, studio:studio goal failed to execute, check the Maven Output console for logs";
    private StudioGoalRunner studioGoalRunner;

    public ProblemMarkerAware(StudioGoalRunner studioGoalRunner)
    {
        this.studioGoalRunner = studioGoalRunner;
    }

    public int run(MavenMuleProjectDecorator mavenProject, IProgressMonitor monitor) throws CoreException
    {
        int returnValue = studioGoalRunner.run( mavenProject.getPomFile(), monitor );
        // Any nonzero code counts as failure: for example, 1 sets the marker, and 0 removes a
        // marker left by an earlier failed run.
        if ( returnValue != 0 )
        {
            mavenProject
                    .setStudioGoalProblemMarker( String.format( PROBLEM_MARKER_MESSAGE, mavenProject.getName() ) );
        }
        else
        {
            mavenProject.clearStudioGoalProblemMarker();
        }
        return returnValue;
    }

    @Override
    public int run(File pomFile, IProgressMonitor monitor)
    {
        return studioGoalRunner.run( pomFile, monitor );
    }

    @Override
    public void cancelBuild()
    {
        studioGoalRunner.cancelBuild();
    }

}
