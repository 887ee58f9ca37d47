/*
 * Error-marker rule that passes only when the pom handler reports the RESOLVED state. Any other
 * state fails, and the marker goes on the project's pom.xml. The project is captured during
 * evaluate so that getMessage can name it, which means evaluate must run before getMessage.
 */
package org.mule.tooling.core.m2.internal.markers;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.builder.BaseErrorMarkerRule;
import org.mule.tooling.core.m2.internal.PomFileHandler;

public class PomFileValidRule extends BaseErrorMarkerRule {
    /**
     * Set by evaluate; getMessage reads it and needs that call to have happened first.
     */
    private IProject project;
    private PomFileHandler pomFileHandler;

    public PomFileValidRule(PomFileHandler pomFileHandler) {
        this.pomFileHandler = pomFileHandler;
    }

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        this.project = project;
        // Constant-first equals, so a null state simply fails the rule.
        return PomFileHandler.PomState.RESOLVED.equals(pomFileHandler.getPomState());
    }

    @Override
    protected String getMarkerType() {
        return "org.mule.tooling.core.invalid_project_model_file";
    }

    @Override
    protected String getMessage() {
        return MessageFormat.format(MavenMarkerMessages.INVALID_CONTENT_MESSAGE_TEMPLATE, project.getName()) + " " + MavenMarkerMessages.POM_PROBLEM_CONSEQUENCES_MESSAGE;
    }

    @Override
    protected IResource getTargetResource(IProject project) {
        return project.getFile("pom.xml");
    }
}
