/*
 * Resolves a list of project names into the Mule projects a launch will run, and expands them with
 * their related domains and applications. The constructor keeps the matching workspace projects.
 * getEffectiveLaunchProjects builds Mule project models from them on each call, and
 * getAllLaunchProjects walks those models with a visitor to add domains and child projects.
 */
package org.mule.tooling.runtime.launch;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectVisitor;
import org.mule.tooling.core.model.MuleProjectKind;

public class MuleProjectLaunchHolder {

    private List<IProject> muleProjects = new ArrayList<>();

    public MuleProjectLaunchHolder(List<String> muleProjectNames) throws CoreException {
        IMuleProject[] knowProjects = MuleRuntime.getMuleProjects();
        // Names with no known project are dropped, and the result follows the order of the names
        // list. A name given twice is kept twice.
        for (String muleProjectName : muleProjectNames) {
            for (IMuleProject muleProject : knowProjects) {
                if (muleProject.getName().equals(muleProjectName)) {
                    muleProjects.add(muleProject.getProject());
                }
            }
        }
    }

    public List<IMuleProject> getEffectiveLaunchProjects() {
        // Only the stored IProject handles are kept, so each call asks MuleRuntime.create for the
        // Mule model.
        return muleProjects.stream().map(x -> MuleRuntime.<IMuleProject>create(x)).collect(Collectors.toList());
    }

    public List<IMuleProject> getAllLaunchProjects() {
        List<IMuleProject> allProjects = new ArrayList<>();
        for (IMuleProject muleProject : getEffectiveLaunchProjects()) {
            muleProject.accept(new IMuleProjectVisitor() {

                @Override
                public void visit(IMuleApplicationProject muleProject) {
                    allProjects.add(muleProject);
                    IMuleDomain domain = muleProject.getDomain();
                    // An application pulls in its domain only when it uses a non-default domain
                    // that is an IMuleDomainProject.
                    if (!muleProject.hasDefaultDomain() && domain != null && domain instanceof IMuleDomainProject) {
                        allProjects.add((IMuleDomainProject)domain);
                    }
                }

                @Override
                public void visit(IMuleDomainProject muleDomain) {
                    try {
                        allProjects.add(muleDomain);
                        // The list is not deduplicated: launching an application together with its
                        // custom domain adds the domain twice.
                        allProjects.addAll(muleDomain.getChildProjects());
                    } catch (CoreException e) {
                        MuleCorePlugin.logError("Cannot get child projects from domain " + muleDomain.getName(), e);
                    }
                }
            });
        }
        return allProjects;
    }

    /**
     * Whether the launch holds at least one custom policy project and one Mule application to apply it to.
     */
    public boolean hasPolicyAndMuleProjects() {
        List<IMuleProject> projects = getEffectiveLaunchProjects();
        return projects.stream().anyMatch(MuleProjectKind.CUSTOM_POLICY::classifies)
            && projects.stream().anyMatch(MuleProjectKind.APPLICATION::classifies);
    }

    public boolean isEmpty() {
        // Reflects the matched projects, so names that matched nothing leave the holder empty.
        return muleProjects.isEmpty();
    }

}
