/*
 * Package explorer sorter that applies Mule or API spec ordering when both compared elements
 * belong to the same kind of project, and otherwise falls back to the JDT working set aware sort.
 * Each element is mapped to its project through a classpath container, an IResource adapter or an
 * IJavaElement adapter. A tie from the Mule or API spec comparator is broken first by container
 * labels and then by the JDT sort. Errors while reading project natures are logged, and the
 * element pair then gets the default sort.
 */
package org.mule.tooling.messageflow.explorer;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.eclipse.jdt.internal.ui.packageview.PackageFragmentRootContainer;
import org.eclipse.jdt.internal.ui.packageview.WorkingSetAwareJavaElementSorter;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.Activator;

public class MuleExplorerSorter extends WorkingSetAwareJavaElementSorter {

    /**
     * The flag is passed unchanged to the JDT sorter. The contributor creates it with true.
     */
    public MuleExplorerSorter(boolean sortPFRByName) {
        super(sortPFRByName);
    }

    @Override
    public int compare(Viewer viewer, Object element1, Object element2) {
        try {
            // Both elements must come from Mule or Mule domain projects. A mixed pair, such as one
            // Mule element and one plain Java element, skips to the default sort.
            if (isFromMuleProject(element1) && isFromMuleProject(element2)) {
                // A new comparator is built for each comparison. Its result is kept unless it is
                // zero.
                int compare = new MuleExplorerComparator().compare(element1, element2);
                if (compare == 0) {
                    return compareWithPackageFragmentRootContainer(viewer, element1, element2);
                }
                return compare;
            } else if (isFromApiSpecProject(element1) && isFromApiSpecProject(element2)) {
                int compare = new ApiSpecExplorerComparator().compare(element1, element2);
                if (compare == 0) {
                    return compareWithPackageFragmentRootContainer(viewer, element1, element2);
                }
                return compare;
            }
        } catch (CoreException e) {
            // The error is logged with both elements in the message, and control falls through to
            // the default sort below.
            Activator.getDefault().getLog().log(Activator.createStatus(
                    IStatus.ERROR, MessageFormat.format("Error when trying to sort projects from {0} and {1}",
                            element1, element2),
                    e));
        }
        return super.compare(viewer, element1, element2);
    }

    /**
     * Compares the labels of two package fragment root containers with the viewer's string
     * comparator. If the labels are equal, or either element is another type, the JDT sort
     * decides.
     */
    private int compareWithPackageFragmentRootContainer(Viewer viewer, Object e1, Object e2) {
        if (e1 instanceof PackageFragmentRootContainer && e2 instanceof PackageFragmentRootContainer) {
            // compare the container labels first
            final String name1 = ((PackageFragmentRootContainer) e1).getLabel();
            final String name2 = ((PackageFragmentRootContainer) e2).getLabel();
            int cmp = getComparator().compare(name1, name2);
            if (cmp != 0) {
                return cmp;
            }
        }
        return super.compare(viewer, e1, e2);
    }

    /**
     * Either the Mule domain nature or the Mule nature is enough. An element with no resolvable
     * project returns false.
     */
    private boolean isFromMuleProject(Object element) throws CoreException {
        IProject project = getProject(element);
        if (project != null) {
            if (CoreUtils.hasMuleDomainNature(project) || CoreUtils.hasMuleNature(project)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the API designer project nature counts. An element with no resolvable project returns
     * false.
     */
    private boolean isFromApiSpecProject(Object element) throws CoreException {
        IProject project = getProject(element);
        if (project != null) {
            return CoreUtils.hasNature(project, "org.mule.tooling.apidesigner.apiprojectnature");
        }
        return false;
    }

    /**
     * Tries a classpath container first, then a resource adapter, then a Java element adapter.
     * Returns null when none apply.
     */
    private IProject getProject(Object element) {
        if (element instanceof ClassPathContainer) {
            return ((ClassPathContainer) element).getJavaProject().getProject();
        }
        IResource resource = getAdapter(element, IResource.class);
        if (resource != null) {
            return resource.getProject();
        }
        IJavaElement javaElement = getAdapter(element, IJavaElement.class);
        if (javaElement != null) {
            return javaElement.getJavaProject().getProject();
        }
        return null;
    }

    /**
     * Asks the element itself when it is IAdaptable. If that gives null, it asks the platform
     * adapter manager. Returns null if neither gives an adapter.
     */
    private <T> T getAdapter(Object element, Class<T> clazz) {
        if (element instanceof IAdaptable) {
            final Object adapted = ((IAdaptable) element).getAdapter(clazz);
            if (adapted != null) {
                return clazz.cast(adapted);
            }
        }
        final Object adapted = Platform.getAdapterManager().getAdapter(element, clazz);
        if (adapted != null) {
            return clazz.cast(adapted);
        }
        return null;
    }

}
