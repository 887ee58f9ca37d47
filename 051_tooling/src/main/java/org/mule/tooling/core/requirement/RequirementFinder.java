/*
 * Searches requirements for the one that a given target file satisfies, working as a requirement
 * visitor over jar and native-library requirements. Callers hand the finder requirements one after
 * another, then read isFound and getFoundRequirement. The first match is kept and every later
 * visit is ignored, so the earliest matching requirement wins.
 */
package org.mule.tooling.core.requirement;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RequirementVisitor;

public class RequirementFinder implements RequirementVisitor {

    private final File target;
    /**
     * Stays null until a visit matches; once set it is never replaced.
     */
    private Requirement foundRequirement = null;
    private final IMuleProject project;

    public RequirementFinder(IMuleProject project, File target) {
        this.project = project;
        this.target = target;
    }

    public void visitRequiredJar(RequiredJar requiredJar) {
        if (!isFound()) {
            boolean matched = false;

            // A jar requirement with a non-blank file name is matched by the target's name.
            // Without one, it is matched by checking whether its class is inside the target jar.
            if (StringUtils.isNotBlank(requiredJar.getFileName())) {

                if (target != null) {
                    if (requiredJar.fileNameMatches(target.getName())) {
                        matched = true;

                    }
                }
            } else {
                if (ProjectClasspathUtils.isClassInsideJar(requiredJar.getClassName(), target)) {
                    matched = true;
                }
            }
            if (matched) {
                this.foundRequirement = requiredJar;
            }
        }
    }

    public void visitRequiredNativeLib(RequiredNativeLibrary requiredNativeLibrary) {
        if (!isFound()) {
            if (requiredNativeLibrary.getName().equals(target.getName())) {
                this.foundRequirement = requiredNativeLibrary;
            }
        }
    }

    public void visitRequiredAlternatives(RequiredAlternatives requiredAlternatives) {
        if (!isFound()) {
            // Alternatives cannot be matched, so visiting one throws unless an earlier requirement
            // already matched.
            throw new UnsupportedOperationException("Finding matches in required alternatives is not supported");
        }
    }

    public boolean isFound() {
        if (foundRequirement != null) {
            return true;
        } else {
            return false;
        }
    }

    protected IMuleProject getProject() {
        return project;
    }

    public Requirement getFoundRequirement() {
        return foundRequirement;
    }
}
