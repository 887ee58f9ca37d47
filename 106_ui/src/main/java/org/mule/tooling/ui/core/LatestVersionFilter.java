/*
 * Hides all but the highest version of each module name in a viewer. select compares the element
 * against every module in the viewer's input list, using versionCompare on dotted numbers. After
 * calling setShowOnlyLatestVersion, the caller must refresh the viewer.
 */
package org.mule.tooling.ui.core;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class LatestVersionFilter extends ViewerFilter {

	private boolean showOnlyLatestVersion;

	public LatestVersionFilter(boolean showOnlyLatestVersion) {
		this.showOnlyLatestVersion = showOnlyLatestVersion;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (showOnlyLatestVersion && element instanceof ExternalContributionMuleModule) {
			ExternalContributionMuleModule dependencie = (ExternalContributionMuleModule) element;
			String version = dependencie.getVersion();
			String name = dependencie.getName();
			boolean isLatestVersion = isLatestVersion(parentElement, name, version);
			return isLatestVersion;
		} else {
			return true;
		}
	}

	/**
	 * A module is hidden if any module with the same name has a strictly higher version; equal
	 * versions are all kept. Input that is not an ArrayList hides everything.
	 */
	private boolean isLatestVersion(Object parentElement, String name, String version) {
		if (parentElement instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<ExternalContributionMuleModule> list = (ArrayList<ExternalContributionMuleModule>) parentElement;
			for (ExternalContributionMuleModule element : list) {
				if (element.getName().equals(name)) {
					if (versionCompare(element.getVersion(), version) > 0) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Skips equal leading segments, then compares the first differing one as an integer. For
	 * example, "1.10" versus "1.9" gives 1, and "1.2" versus "1.2.1" gives -1, because the longer
	 * version wins. A non-numeric differing segment throws NumberFormatException.
	 */
	public Integer versionCompare(String version1, String version2) {
		String[] vals1 = version1.split("\\.");
		String[] vals2 = version2.split("\\.");
		int i = 0;
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
			i++;
		}
		if (i < vals1.length && i < vals2.length) {
			
			int diff =  Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
			return diff;

		} else {
			return vals1.length - vals2.length;
		}
	}

	public void setShowOnlyLatestVersion(boolean showOnlyLatestVersion) {
		this.showOnlyLatestVersion = showOnlyLatestVersion;
	}

}
