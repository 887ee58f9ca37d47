/*
 * Eclipse property tester that answers true only for a resource whose project is accessible, opens
 * as a Mule project, is Maven based according to MavenUtils and has a decorator with Maven support
 * enabled. Any other receiver, or a runtime failure while opening the project, answers false.
 */
package org.mule.tooling.maven;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.utils.MavenUtils;

public class IsMavenBased extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof IResource) {

            IMuleProject muleProject = null;
            IProject project;
            try {
                project = IResource.class.cast(receiver).getProject();
                if (project.isAccessible()) {
                    muleProject = MuleRuntime.create(project);
                }
            } catch (RuntimeException e) {
                return false;
            }

            // A null muleProject stops the check first, so MavenUtils never sees an inaccessible
            // project. The decorator is requested twice: once for the null check and once to read
            // the support flag.
            if (muleProject == null || !MavenUtils.isMavenBased(project) || MavenMuleProjectDecorator.decorate(muleProject) == null || !MavenMuleProjectDecorator.decorate(muleProject).isMavenSupportEnabled()) {
                return false;
            }
            return true;
        }

        return false;
    }
}
