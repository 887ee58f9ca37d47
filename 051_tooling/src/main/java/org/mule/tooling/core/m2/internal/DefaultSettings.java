/*
 * Converts Aether RemoteRepository objects into the tooling's Repository type through
 * RepositoryFactory.create, once at construction, and returns that same list on every call.
 */
package org.mule.tooling.core.m2.internal;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.aether.repository.RemoteRepository;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.RepositoryFactory;
import org.mule.tooling.core.m2.Settings;

public class DefaultSettings implements Settings {

	private List<Repository> repositories;

	public DefaultSettings(List<RemoteRepository> repositories) {
		this.repositories = repositories.stream().map(RepositoryFactory::create).collect(Collectors.toList());
	}

	@Override
	public List<Repository> getRepositories() {
		return repositories;
	}
}
