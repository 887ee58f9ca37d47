/*
 * Builds the classpath entries for an external contribution module. The module's own library jar
 * comes first, then its dependency jars, both resolved through CoreUtils.
 */
package org.mule.tooling.core.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class MuleCCUserLibraryClasspathContainer extends MuleUserLibraryClasspathContainer {

	private ExternalContributionMuleModule extModule;

	public MuleCCUserLibraryClasspathContainer(ExternalContributionMuleModule extModule) {
		super(extModule.getName());
		this.extModule = extModule;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		IClasspathEntry[] allEntries = null;
		try {
			IClasspathEntry extJar = CoreUtils.getExternalContributionsLibAsClasspath(extModule);
			IClasspathEntry[] extDeps = CoreUtils.getExternalContributionLibDependenciesAsClasspath(extModule);
			
			// Copied into an ArrayList because the list from Arrays.asList is fixed-size and
			// cannot take the insert.
			List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(extDeps));
			if(extJar!=null) {
				// Index 0 puts the module jar ahead of its dependencies.
				entries.add(0,extJar);
			}
			allEntries = entries.toArray(new IClasspathEntry[entries.size()]);
		} catch (IOException e) {
		}
		// Stays null if resolving either part threw an IOException.
		return allEntries;
	}

}
