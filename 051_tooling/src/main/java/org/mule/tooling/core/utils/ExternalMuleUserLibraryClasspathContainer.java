/*
 * Builds a JDT classpath container for an external contribution module, with an entry list
 * computed once at construction and then returned unchanged. The module-based constructors gather
 * the module's own jar, its dependency jars and any caller-supplied entries into one array. The
 * qualifier-only constructor leaves the module null and the entries empty. The description shows
 * the module name with a version when one is known. Equality and hashing add the entry array and
 * the module to the name-based checks inherited from the parent.
 */
package org.mule.tooling.core.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class ExternalMuleUserLibraryClasspathContainer extends MuleUserLibraryClasspathContainer {

	/**
	 * Null when built from a bare qualifier; getDescription then falls back to the parent's
	 * description.
	 */
	private ExternalContributionMuleModule extModule;
	private final IClasspathEntry[] allEntries;

	public ExternalMuleUserLibraryClasspathContainer(String containerPathQualifier) {
		super(containerPathQualifier);
		allEntries = ClasspathEntryUtils.NO_ENTRIES;
	}

	public ExternalMuleUserLibraryClasspathContainer(ExternalContributionMuleModule extModule) {
		super(extModule.getId());
		this.extModule = extModule;
		this.allEntries = calculateEntries(Collections.emptyList());
	}

	public ExternalMuleUserLibraryClasspathContainer(ExternalContributionMuleModule extModule,
			List<IClasspathEntry> additionalEntries) {
		super(extModule.getId());
		this.extModule = extModule;
		this.allEntries = calculateEntries(additionalEntries);
	}

	/**
	 * Order of the result is the contribution jar first when present, then its dependencies, then
	 * the additional entries; for example jar J, dependencies [D1, D2] and extra [X] give [J, D1,
	 * D2, X]. It reads extModule, so the constructors set that field before calling it. If reading
	 * the dependencies throws IOException, the error is logged and an empty array is returned,
	 * which drops the additional entries too.
	 */
	private IClasspathEntry[] calculateEntries(List<IClasspathEntry> addiationalEntries) {
		IClasspathEntry[] allEntries = null;
		try {
			IClasspathEntry extJar = CoreUtils.getExternalContributionsLibAsClasspath(extModule);
			IClasspathEntry[] extDeps = CoreUtils.getExternalContributionLibDependenciesAsClasspath(extModule);
			List<IClasspathEntry> entries = new ArrayList<>(Arrays.asList(extDeps));
			if (extJar!=null){									
				entries.add(0, extJar);	
			}
			entries.addAll(addiationalEntries);			
			allEntries = entries.toArray(new IClasspathEntry[entries.size()]);
		} catch (IOException e) {
			MuleCorePlugin.logError("Could not expand contributions dependencies.", e);
			allEntries = new IClasspathEntry[0];
		}
		return allEntries;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		return allEntries;
	}

	@Override
	public String getDescription() {
		if (extModule == null) {
			return super.getDescription();
		}
		// The contribution version wins over the schema version: with contribution "2.1" and
		// schema "1.0" the result is "Name [v2.1]", and with both empty it is just the name.
		String schemaVersion = extModule.getVersion();
		String contributionVersion = extModule.getContributionVersion();
		String version = null;
		if (!StringUtils.isEmpty(contributionVersion)) {
			version = contributionVersion;
		} else if (!StringUtils.isEmpty(schemaVersion)) {
			version = schemaVersion;
		}
		if (!StringUtils.isEmpty(version)) {
			return extModule.getName() + " [v" + version + "]";
		} else {

			return extModule.getName();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(allEntries);
		result = prime * result + ((extModule == null) ? 0 : extModule.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The parent check already rejects null, other classes and a different container name, so
		// only the entries and the module remain to compare.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExternalMuleUserLibraryClasspathContainer other = (ExternalMuleUserLibraryClasspathContainer) obj;
		if (!Arrays.equals(allEntries, other.allEntries)) {
			return false;
		}
		if (extModule == null) {
			if (other.extModule != null) {
				return false;
			}
		} else if (!extModule.equals(other.extModule)) {
			return false;
		}
		return true;
	}
}
