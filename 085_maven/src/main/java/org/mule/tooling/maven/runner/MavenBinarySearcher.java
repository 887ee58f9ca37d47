package org.mule.tooling.maven.runner;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Locates Maven binaries in the current System
 * 
 * 
 */
public abstract class MavenBinarySearcher {

	/**
	 * Creates a MavenBinarySearcher depending on on the current OS
	 */
	public static MavenBinarySearcher newInstance() {
		// Only the name prefix matters: Linux and Mac share the Unix searcher, and any other OS
		// name yields null.
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			return new WindowsMavenBinarySearcher();
		} else if (osName.startsWith("Linux")) {
			return new UnixMavenBinarySearcher();
		} else if (osName.startsWith("Mac"))
		{
			return new UnixMavenBinarySearcher();
		}
		else {
			return null;
		}
	}

	/**
	 * 'safely' searches for Maven no matter what the configuration is (preferences, system env)
	 * @returns a valid maven installation home
	 */
	public abstract String search();

	/**
	 * Searches for maven binaries within the given folder
	 * @param baseFolder
	 * @return regular {@link File} of it is found otherwise null
	 */
	public File search(File baseFolder) {
		// Names are tried in list order, so the first existing file wins.
		for (String mavenBinaryFilename : getMavenBinaryFilenames()) {
			File mvnExecutableFile = new File(baseFolder, mavenBinaryFilename);
			if (mvnExecutableFile.exists()) {
				return mvnExecutableFile;
			}
		}
		return null;
	}

	/**
	 * Candidate executable names for this OS, in the order they are looked up.
	 */
	public abstract List<String> getMavenBinaryFilenames();

	/**
	 * Searches for a valid Maven installation on the system path
	 * 
	 * @return maven basepath if it is found otherwise null
	 */
	protected String searchInSystemPath(String pathEnvironmentVariableName,
			List<String> mvnExecutableFileNames) {
		String pathVariable = System.getenv(pathEnvironmentVariableName);
		StringTokenizer stringTokenizer = new StringTokenizer(pathVariable,
				File.pathSeparator);
		while (stringTokenizer.hasMoreTokens()) {
			String basePath = stringTokenizer.nextToken();
			for (String mvnExecutableFileName : mvnExecutableFileNames) {
				File potentialMvnFile = new File(basePath,mvnExecutableFileName);
				if (potentialMvnFile.exists()) {
					// Returns the parent of the PATH entry holding the binary, e.g. /opt/maven/bin
					// gives /opt/maven.
					return new File(basePath).getParent();
				}
			}
		}
		return null;
	}

}
