/*
 * Error-marker rule that passes only when the project root holds a pom.xml file; otherwise it
 * reports the file as missing together with the consequences text.
 */
package org.mule.tooling.core.m2.internal.markers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.builder.BaseErrorMarkerRule;

public class PomFileExistsRule extends BaseErrorMarkerRule {

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        return project.getFile("pom.xml").exists();
    }

    @Override
    protected String getMarkerType() {
        return "org.mule.tooling.core.missing_project_model_file";
    }

    @Override
    protected String getMessage() {
        return MavenMarkerMessages.MISSING_POM_MESSAGE + " " + MavenMarkerMessages.POM_PROBLEM_CONSEQUENCES_MESSAGE;
    }
}
