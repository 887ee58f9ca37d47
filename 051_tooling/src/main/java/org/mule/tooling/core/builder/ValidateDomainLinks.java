/*
 * Project rule for application projects: when the project has no default domain and its model is
 * POM-based, it tells the model that the POM changed; evaluate returns true in every case. Its
 * marker is a Mule project marker on the root pom.xml with a fixed message.
 */
package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.model.project.IMuleProjectModel;

public class ValidateDomainLinks extends BaseErrorMarkerRule{
   

    @Override
    public boolean evaluate(IProject project) {
        IMuleApplicationProject applicationProject = MuleProjectKind.APPLICATION.adapt(project);
        if (!applicationProject.hasDefaultDomain()) {
            IMuleProjectModel model = applicationProject.getMuleProjectModel();
            if (model instanceof PomMuleProjectModel) {
                ((PomMuleProjectModel) model).pomChanged();
            }
        }
        return true;
    }


	@Override
	protected String getMarkerType() {
		return MuleMarkers.MULE_PROJECT_MARKER;
	}


	@Override
	protected String getMessage() {
		return "Domain project does not exist in the workspace";
	}


	@Override
	public IResource getTargetResource(IProject project) {
	    // Returns null when the project has no pom.xml at its root.
	    return project.findMember("pom.xml");
	}

}
