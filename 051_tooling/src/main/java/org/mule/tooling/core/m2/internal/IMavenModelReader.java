/*
 * Reads a POM, given either as a stream or as a file, into a Maven ModelBuildingResult, using the
 * supplied remote repositories and properties; failures surface as ModelBuildingException or
 * IOException.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingResult;
import org.eclipse.aether.repository.RemoteRepository;

public interface IMavenModelReader {
	ModelBuildingResult readModel(InputStream pomFileContents, List<RemoteRepository> remoteRepos, Properties properties)
			throws ModelBuildingException, IOException;

	ModelBuildingResult readModel(File pomFile, List<RemoteRepository> remoteRepos, Properties properties)
			throws ModelBuildingException, IOException;
}
