/*
 * Error-marker rule that checks that the project's version has a major, minor and non-missing
 * patch part. It drops any suffix after the first '-', parses the rest as an OSGi Version, and
 * fails on a parse error, on an empty version or on a micro part of 0. Zeros are rewritten to
 * nines first, so that a micro of 0 can only mean the patch part was absent. As in the pom
 * validity rule, evaluate stores the project for getMessage and the marker goes on pom.xml.
 */
package org.mule.tooling.core.m2.internal.markers;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.builder.BaseErrorMarkerRule;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.osgi.framework.Version;

public class PomSemanticVersioningRule extends BaseErrorMarkerRule {
    private IProject project;
    private PomMuleProjectModel pomMuleProjectModel;

    public PomSemanticVersioningRule(PomMuleProjectModel pomMuleProjectModel) {
        this.pomMuleProjectModel = pomMuleProjectModel;
    }

    @Override
    protected boolean evaluate(IProject project) throws CoreException {
        this.project = project;
        String version = pomMuleProjectModel.getVersion();
        // Only the part before the first '-' is kept, so "1.2.3-SNAPSHOT" becomes "1.2.3".
        version = version.indexOf('-') != -1 ? version.substring(0, version.indexOf('-')) : version;
        // Zeros are replaced so that only a missing patch component yields a micro of 0
        version = version.replaceAll("0", "9");
        try {
            // Trace: "1.0.0" becomes "1.9.9", micro 9, so it passes; "1.0" becomes "1.9", micro
            // defaults to 0, so it fails; "1.x.3" throws and is caught below.
            Version parsedVersion = Version.parseVersion(version);
            // Identity with emptyVersion holds because parseVersion returns that constant for a
            // blank string.
            if (parsedVersion == null || parsedVersion == Version.emptyVersion || parsedVersion.getMicro() == 0) {
                return false;
            } else
                return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    protected String getMarkerType() {
        // Uses the same marker type as the pom validity rule, so both problems are reported under
        // one type.
        return "org.mule.tooling.core.invalid_project_model_file";
    }

    @Override
    protected String getMessage() {
        return MessageFormat.format(MavenMarkerMessages.INVALID_VERSION_MESSAGE_TEMPLATE, project.getName()) + " " + MavenMarkerMessages.POM_PROBLEM_CONSEQUENCES_MESSAGE;
    }


    @Override
    protected IResource getTargetResource(IProject project) {
        return project.getFile("pom.xml");
    }
}
