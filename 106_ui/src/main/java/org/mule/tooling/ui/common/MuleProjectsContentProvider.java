/*
 * Supplies the tree shown by the project chooser. Its roots are domains, plus applications that
 * have no valid domain, and each domain's children come from its child projects. No parent links
 * are kept.
 */
package org.mule.tooling.ui.common;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;

public class MuleProjectsContentProvider implements ITreeContentProvider {

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be an IMuleProject array. The set removes duplicates, so several
        // applications sharing one domain give a single root, and the root order is unspecified.
        final IMuleProject[] allMuleProjects = (IMuleProject[]) inputElement;
        final Set<Object> filteredMuleProjects = new HashSet<Object>();
        for (IMuleProject muleProject : allMuleProjects) {
            if(MuleProjectKind.APPLICATION.classifies(muleProject)) {
                IMuleApplicationProject muleAppProject = (IMuleApplicationProject) muleProject;
                // An application whose domain is missing or invalid becomes a root itself;
                // projects that are neither applications nor domains are dropped.
                if(muleAppProject.getDomain() != null && muleAppProject.getDomain().isValid()) {
                    filteredMuleProjects.add(muleAppProject.getDomain());
                } else {
                    filteredMuleProjects.add(muleProject);
                }
            } else if(MuleProjectKind.DOMAIN.classifies(muleProject)) {
                filteredMuleProjects.add(muleProject);
            }
        }
        return filteredMuleProjects.toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if(parentElement instanceof IMuleDomain) {
            final IMuleDomain muleDomain = (IMuleDomain) parentElement;
            try {
                return muleDomain.getChildProjects().toArray();
            } catch (CoreException e) {
                MuleCorePlugin.logError("Cannot get projects for domain " + muleDomain.getDomainName(), e);
            }
        }
        return null;
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Fetches the full child list on each call; a null or empty list means no expand arrow.
        final Object[] elementChildren = getChildren(element);
        if(elementChildren != null && elementChildren.length > 0) {
            return true;
        }
        return false;
    }
    

}
