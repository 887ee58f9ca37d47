/*
 * Finds a Windows Maven home by scanning the Path variable for a directory holding mvn.bat or
 * mvn.cmd and returning that directory's parent.
 */
package org.mule.tooling.maven.runner;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * Implements maven binary searching inside a Windows System
 *
 */
public class WindowsMavenBinarySearcher extends MavenBinarySearcher {

	@Override
	public String search() {
		return searchInSystemPath("Path", getMavenBinaryFilenames());
	}

	@Override
	public List<String> getMavenBinaryFilenames() {
		return Arrays.asList("mvn.bat", "mvn.cmd");
	}
	
	
}
