/*
 * Gathers a snapshot of the running Studio into a StudioInfo and serialises it to JSON with Gson.
 * The snapshot holds the Studio version, whether a Mule project is open in the design context,
 * that project's declared extensions as connectors, the installed runtimes and the given
 * perspective. The runtime set is built once and then reused from a static field.
 */
package org.mule.tooling.templatesrepo.utils;

import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.equinox.p2.metadata.Version;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.InstallationInformation;
import org.mule.tooling.templatesrepo.model.Connector;
import org.mule.tooling.templatesrepo.model.MuleRuntime;
import org.mule.tooling.templatesrepo.model.StudioInfo;

public class StudioInfoUtils {
	
	/**
	 * Filled on the first getInstalledRuntimes call. Later calls return the same set, so server
	 * definitions added afterwards are not reflected.
	 */
	private static Set<MuleRuntime> installedRuntimes;
	
	private static Gson gson = new GsonBuilder().create();

	public static String getStudioInfoString(String perspective) {
		String studioInfo = gson.toJson(getStudioInfo(perspective));
		return studioInfo;
	}
	
	public static StudioInfo getStudioInfo(String perspective) {
		StudioInfo studioInfo = new StudioInfo();
		studioInfo.setVersion(InstallationInformation.getStudioVersion());
		
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();

		studioInfo.setProjectOpen(muleProject != null);
		// Without an open project the connector set is empty rather than null.
		Set<Connector> inUseConnectors = muleProject != null ? getInUseConnectors(muleProject) : Collections.emptySet();
		studioInfo.setConnectors(inUseConnectors);
		studioInfo.setRuntimes(getInstalledRuntimes());
		studioInfo.setPerspective(perspective);
		return studioInfo;
	}

	private static Set<Connector> getInUseConnectors(IMuleProject muleProject) {

		return muleProject.getDeclaredExtensions().stream().map(ext -> {
			Connector connector = new Connector();
			// Each extension's qualifier becomes the connector id; no other connector field is
			// set.
			connector.setId(ext.getQualifier());
			return connector;
		}).collect(Collectors.toSet());

	}

	private static Set<MuleRuntime> getInstalledRuntimes() {
		if (installedRuntimes == null) {
			Set<MuleRuntime> runtimes = Sets.newHashSet();
			for (IServerDefinition serverDefinition : MuleCorePlugin.getServerManager().getServerDefinitions()) {
				MuleRuntime runtime = new MuleRuntime();
				runtime.setId(serverDefinition.getId());
				runtime.setLabel(serverDefinition.getLabel());
				// Version.create parses the server definition's version string.
				runtime.setVersion(Version.create(serverDefinition.getVersion()));
				runtimes.add(runtime);
			}
			installedRuntimes = runtimes;
		}
		return installedRuntimes;
	}

}
