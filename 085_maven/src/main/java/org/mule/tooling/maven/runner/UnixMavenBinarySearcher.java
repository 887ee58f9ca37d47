/*
 * Finds a Unix Maven home: /usr/share/maven wins when its bin/mvn exists, otherwise the parent of
 * the first PATH directory holding mvn, or null.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Implements searching of Maven binaries inside a Unix system
 *
 */
public class UnixMavenBinarySearcher extends MavenBinarySearcher {

	private static final String MVN = "mvn";

	@Override
	public String search() {
		if (new File("/usr/share/maven/bin/mvn").exists()) {
			return "/usr/share/maven";
		} else {
			return searchInSystemPath("PATH", getMavenBinaryFilenames());
		}
	}

	@Override
	public List<String> getMavenBinaryFilenames() {
		return Arrays.asList(MVN);
	}

}
