package org.mule.tooling.apikit.deps;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IProject;
import org.tellanor.editor.util.ProjectClasspathRunner;

/**
 * Utility class to call any Callable inside the context of a project.
 *
 * @see ProjectClasspathRunner
 */
public class APIkitProjectClasspathRunner {

    private ProjectClasspathRunner runner = new ProjectClasspathRunner();

    /**
     * Runs the callable in the context of the given project and returns its result cast to the
     * caller's type.
     */
    public <T> T run(Callable<T> callable, IProject apiResource)
    {
        return (T) runner.run(callable, apiResource);
    }
}
