/*
 * Mutable bean that carries environment details, such as the version, an open-project flag,
 * connector and runtime sets and the current perspective. Each field stays null until its setter
 * runs. Getters hand back the stored reference as is, with no copying or checks.
 */
package org.mule.tooling.templatesrepo.model;

import java.util.Set;

public class StudioInfo {
	
	private String version;
	/**
	 * This is a Boolean rather than a boolean, so isProjectOpen returns null until a value is set,
	 * and unboxing that result then throws NullPointerException.
	 */
	private Boolean projectOpen;

	private Set<Connector> connectors;
	private Set<MuleRuntime> runtimes;
	private String perspective;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Set<Connector> getConnectors() {
		return connectors;
	}

	public void setConnectors(Set<Connector> connectors) {
		this.connectors = connectors;
	}

	public Set<MuleRuntime> getRuntimes() {
		return runtimes;
	}

	public void setRuntimes(Set<MuleRuntime> runtimes) {
		this.runtimes = runtimes;
	}

	public Boolean isProjectOpen() {
		return projectOpen;
	}

	public void setProjectOpen(Boolean hasInstaller) {
		this.projectOpen = hasInstaller;
	}

	public String getPerspective() {
		return perspective;
	}

	public void setPerspective(String perspective) {
		this.perspective = perspective;
	}

}
