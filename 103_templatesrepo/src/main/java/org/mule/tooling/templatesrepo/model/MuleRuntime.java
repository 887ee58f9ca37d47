package org.mule.tooling.templatesrepo.model;

import java.util.Objects;

import org.eclipse.equinox.p2.metadata.Version;

/**
 * A runtime installed in the studio, told to the library page (its id, label and version).
 */
public class MuleRuntime {

	private String id;
	private String label;
	private Version version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MuleRuntime && Objects.equals(id, ((MuleRuntime) other).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
