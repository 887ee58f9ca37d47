package org.mule.tooling.templatesrepo.model;

import java.util.Objects;

/**
 * A connector (extension) the open project uses, told to the library page by its id.
 */
public class Connector {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Connector && Objects.equals(id, ((Connector) other).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
