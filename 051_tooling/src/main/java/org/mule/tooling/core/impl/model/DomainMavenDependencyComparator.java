/*
 * Decides whether two Maven dependencies name the same artifact by comparing group, artifact,
 * version and classifier, and formats a dependency as group:artifact:version.
 */
package org.mule.tooling.core.impl.model;

import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public class DomainMavenDependencyComparator {

	public static boolean correspondsTo(MavenDependency dependency1, MavenDependency dependency2) {
		// All four parts must be non-null and equal, so two dependencies whose classifier is null
		// on both sides do not correspond.
		if (compare(dependency1.getGroupId(), dependency2.getGroupId())
				&& compare(dependency1.getArtifactId(), dependency2.getArtifactId())
				&& compare(dependency1.getVersion(), dependency2.getVersion())
				&& compare(dependency1.getClassifier(), dependency2.getClassifier())) {
			return true;
		}
		return false;
	}

	public static boolean correspondsTo(Optional<MavenDependency> dependency1, Optional<MavenDependency> dependency2) {
		// Two empty Optionals correspond; one empty and one present never do.
		if ((!dependency1.isPresent() && !dependency2.isPresent())
				|| (dependency1.isPresent() && dependency2.isPresent() && correspondsTo(dependency1.get(), dependency2.get()))) {
			return true;
		}
		return false;
	}

	public static String toGavString(MavenDependency dependency) {
		return dependency.getGroupId() + ":" + dependency.getArtifactId() + ":" + dependency.getVersion();
	}

	private static boolean compare(Object a, Object b) {
		if (a != null && Objects.equals(a, b)) {
			return true;
		}
		return false;
	}

}
