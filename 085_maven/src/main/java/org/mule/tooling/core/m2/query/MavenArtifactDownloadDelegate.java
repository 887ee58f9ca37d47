/*
 * Fetches one dependency into a given destination file, reporting progress to the monitor and
 * returning a boolean result.
 */
package org.mule.tooling.core.m2.query;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface MavenArtifactDownloadDelegate {

	boolean download(MavenDependency dependency, File destinationFile, IProgressMonitor monitor);
	
}
