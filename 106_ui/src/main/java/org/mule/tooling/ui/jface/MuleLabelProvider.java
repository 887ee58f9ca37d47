/*
 * Supplies icons and text labels for Mule domains, Mule projects and server definitions shown in
 * JFace viewers. Labels for projects and domains get a suffix that describes the pom.xml state or
 * the related domain. getText picks a branch by element type, and both getDomainSuffix and the
 * static getProjectSuffix go through doGetProjectSuffix. That method resolves the Mule project
 * model and, only when the model is valid, asks getProjectTypeSpecificText for a domain
 * decoration. Any other element falls back to the LabelProvider defaults.
 */
package org.mule.tooling.ui.jface;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.DomainMavenDependencyComparator;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.MuleImages;

/**
 * This class implements IBaseLabelProvider to augment the text label for mule artifact projects
 * with a further decoration describing the pom state or the domain. example: "myproject : mydomain"
 *
 */

public class MuleLabelProvider extends LabelProvider
{
    /**
     * Builds a throwaway instance so code outside a viewer gets the same suffix; the suffix logic
     * keeps no instance state. For example, a project whose pom is missing yields " < pom.xml is
     * missing".
     */
    public static String getProjectSuffix(IProject project) {
        return new MuleLabelProvider().doGetProjectSuffix(project);
    }

    @Override
    public Image getImage(Object element) {
        // IMuleDomain is tested before IMuleProject, so an element that is both gets the domain
        // image.
        if (element instanceof IMuleDomain) {
            return MuleImages.MULE_DOMAIN_IMAGE;
        } else if (element instanceof IMuleProject) {
            IMuleProject muleProject = (IMuleProject) element;
            // Only application-kind projects get the app image; every other Mule project gets the
            // small Mule icon.
            if (MuleProjectKind.APPLICATION.classifies(muleProject))
                return MuleImages.MULE_APP_IMAGE;
            return MuleImages.IMG_MULE_SMALL;
        } else if (element instanceof IServerDefinition) {
            return MuleImages.IMG_MULE_SMALL;
        }
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IMuleDomain) {
            IMuleDomain muleDomain = (IMuleDomain) element;
            return muleDomain.getDomainName() + getDomainSuffix(muleDomain);
        } else if (element instanceof IMuleProject) {
            IProject project = ((IMuleProject) element).getProject();
            // For example, a project "orders" with a broken pom is labelled "orders < pom.xml has
            // problems".
            return project.getName() + doGetProjectSuffix(project);
        } else if (element instanceof IServerDefinition) {
            return ((IServerDefinition) element).getLabel();
        }
        return super.getText(element);
    }
    
    /**
     * External domains have no workspace project, so they get fixed text. Domain projects reuse
     * the project suffix, and any other domain gets an empty suffix.
     */
    protected String getDomainSuffix(IMuleDomain muleDomain) {
        String suffix = "";
        if (muleDomain instanceof IExternalDomain) {
            suffix = " (external domain)";
        } else if (muleDomain instanceof IMuleDomainProject) {
            IMuleDomainProject muleDomainProject = (IMuleDomainProject) muleDomain;
            suffix = doGetProjectSuffix(muleDomainProject.getProject());
        }
        
        return suffix;
    }

    /**
     * Only three states are handled; any other state, or an inaccessible project, leaves the
     * suffix empty. The annotation silences the warning about the cases left out.
     */
    @SuppressWarnings("incomplete-switch")
    protected String doGetProjectSuffix(IProject project) {
        String result = "";
        IMuleProject muleProject = getMuleProject(project);
        if (muleProject != null) {
            switch (muleProject.getProjectModelState()) {
            case MISSING:
                result = " < pom.xml is missing";
                break;
            case INVALID:
                result = " < pom.xml has problems";
                break;
            case VALID:
                result = getProjectTypeSpecificText(project);
                break;
            }
        }
        return result;
    }
    
    /**
     * An application that does not use the default domain gets " (external domain: <GAV>)" or "
     * (project domain: <name>)". A domain project gets " : <domain name>" only when that name
     * differs from the project name, so project "base" with domain "shared" shows " : shared". A
     * CoreException is logged and yields an empty string.
     */
    protected String getProjectTypeSpecificText(IProject project) {
        try {
            if (MuleProjectKind.APPLICATION.classifies(project)) {
                IMuleApplicationProject applicationProject = MuleProjectKind.APPLICATION.adapt(project);
                if (!applicationProject.hasDefaultDomain()) {
                    // A null domain maps to an empty decoration instead of failing.
                    return Optional.ofNullable(applicationProject.getDomain()).map(domain -> {
                        StringBuilder domainLabelDecoration = new StringBuilder();
                        if (domain.isExternal()) {
                            domainLabelDecoration.append(
                                " (external domain: " + DomainMavenDependencyComparator.toGavString(domain.getMavenCoordinates()));
                        } else {
                            domainLabelDecoration.append(" (project domain: " + domain.getDomainName());
                        }
                        domainLabelDecoration.append(")");

                        return domainLabelDecoration.toString();
                    }).orElse("");
                }
            } else if (MuleProjectKind.DOMAIN.classifies(project)) {
                IMuleDomainProject domainProject = MuleProjectKind.DOMAIN.adapt(project);
                if (!domainProject.getDomainName().equals(project.getName())) {
                    return " : " + domainProject.getDomainName();    
                }
            }
            return "";
        } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem trying to get the domain of a project for label decoration", e);
        }
        return "";
    }
    
    /**
     * isAccessible is false for projects that are closed or do not exist, so those are never
     * handed to MuleRuntime.create and end up with no suffix.
     */
    private static IMuleProject getMuleProject(IProject project) {
        IMuleProject muleProject = null;
        if (project.isAccessible()) 
            muleProject = MuleRuntime.create(project);
        return muleProject;
    }
}
