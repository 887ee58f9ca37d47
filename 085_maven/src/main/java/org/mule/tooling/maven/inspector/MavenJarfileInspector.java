/*
 * Reads Maven coordinates and POM data from a jar by searching for entries under META-INF/maven.
 * The static checks test for a pom.xml or a pom.properties entry, and the constructor uses them to
 * pick an inspecting strategy (pom.xml first) and to store the jar. The coordinate and repository
 * getters then delegate to that strategy with the stored jar, while hasPomFile, getPomFile and
 * getPomModel read the pom.xml entry directly. Read and parse failures in the instance methods
 * surface as IllegalStateException.
 */
package org.mule.tooling.maven.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.utils.JarFileHelper;
import org.mule.tooling.maven.MavenPlugin;

public class MavenJarfileInspector {

	private JarFile jarFile;
	private InspectingStrategy inspectingStrategy;

	/**
	 * True when a pom.xml or a pom.properties entry matches under META-INF/maven; an IOException
	 * from the search propagates to the caller.
	 */
	public static boolean hasMavenMetadata(JarFile jarFile) throws IOException {
		if (hasPomFile(jarFile) || hasPomProperties(jarFile)) {
			return true;
		}
		return false;
	}
	
	private static boolean hasPomProperties(JarFile jarFile) throws IOException {
		if(JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.properties") != null) return true;
		return false;
	}

	private static boolean hasPomFile(JarFile jarFile) throws IOException {
		if(JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml") != null) return true;
		return false;
	}
	
	/**
	 * The strategy is chosen by precedence, so a jar with both entries gets PomFileStrategy. A jar
	 * with neither entry throws IllegalStateException, which the IOException handler below does
	 * not catch.
	 */
	public MavenJarfileInspector(JarFile jarFile) {
		try {
			if(hasPomFile(jarFile)) {
				inspectingStrategy = new PomFileStrategy();
			} else if (hasPomProperties(jarFile)) {
				inspectingStrategy = new PomPropertiesStrategy();
			} else if(!hasMavenMetadata(jarFile)) {
				throw new IllegalStateException("JarFile: " + jarFile.getName() + " does not have maven metadata");
			}
			this.jarFile = jarFile;
		} catch (IOException e) {
			MavenPlugin.getLog().log(
					new Status(Status.ERROR, "org.mule.tooling.maven",
							"There was an error reading " + jarFile.getName()));
		}
	}

	/**
	 * These getters use the strategy picked in the constructor, so their answers come from
	 * whichever metadata entry was found.
	 */
	public String getGroupId() {
		return inspectingStrategy.getGroupId(jarFile);
	}

	public String getArtifactId() {
		return inspectingStrategy.getArtifactId(jarFile);
	}

	public String getVersion() {
		return inspectingStrategy.getVersion(jarFile);
	}

	public Repository getSnapshotsRepository() {
		return inspectingStrategy.getSnapshotsRepository(jarFile);
	}

	public Repository getReleaseRepository() {
		return inspectingStrategy.getReleaseRepository(jarFile);
	}

	public boolean hasPomFile() {
		try {
			return hasPomFile(jarFile);
		} catch (IOException e) {
			throw new IllegalStateException("Problem reading modules jar file",
					e);
		}
	}

	/**
	 * Returns null when no pom.xml entry exists; otherwise the stream is returned open, and
	 * closing it is left to the caller.
	 */
	public InputStream getPomFile() {
		try {
			JarEntry pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
			if(pomJarEntry == null) return null;
			InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
			return pomInputStream;
		} catch (IOException e) {
			throw new IllegalStateException("Problem reading modules jar file",
					e);
		}
	}

	/**
	 * Parses the pom.xml entry into a Maven Model; a parse failure becomes IllegalStateException
	 * with a message naming the jar and the entry path.
	 */
	public Model getPomModel() {
		JarEntry pomJarEntry = null;
		try {
			pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
			MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
			InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
			return mavenXpp3Reader.read(pomInputStream);
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(buildUnparseablePomMessage(pomJarEntry));
		} catch (IOException e) {
			throw new IllegalStateException("Problem reading modules jar file",
					e);
		}
	}

	private String buildUnparseablePomMessage(JarEntry pomJarEntry) {
		return "Unparseable POM in module " + jarFile.getName() + "/" + pomJarEntry.getName();
	}
	

}
