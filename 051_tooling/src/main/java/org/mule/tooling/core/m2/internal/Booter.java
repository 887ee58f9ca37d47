/*
 * Sets up Maven Resolver repository systems and sessions and supplies fixed release and snapshot
 * repository policies. A session built here takes its authentication from the servers in the
 * user's Maven settings. It also gets a local repository at the given path and layout, console
 * transfer and repository listeners, a selector that drops optional and excluded dependencies, and
 * the caller's update policy and offline flag. The system from newRepositorySystem is passed into
 * newRepositorySystemSession, which needs it to create the local repository manager.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;

import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.apache.maven.settings.Server;
import org.apache.maven.settings.Settings;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.collection.DependencySelector;
import org.eclipse.aether.repository.AuthenticationSelector;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.aether.repository.RepositoryPolicy;
import org.eclipse.aether.util.graph.selector.AndDependencySelector;
import org.eclipse.aether.util.graph.selector.ExclusionDependencySelector;
import org.eclipse.aether.util.graph.selector.OptionalDependencySelector;
import org.eclipse.aether.util.repository.AuthenticationBuilder;
import org.eclipse.aether.util.repository.ConservativeAuthenticationSelector;
import org.eclipse.aether.util.repository.DefaultAuthenticationSelector;

public class Booter {

	public enum UpdatePolicy {

		/**
		 * Each constant carries the string the session accepts as its update policy.
		 */
		ALWAYS("always"), NEVER("never");

		private String value;

		UpdatePolicy(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum RepositoryType {

		/**
		 * The type string, not the constant name, is what goes into LocalRepository, so ENHANCED
		 * becomes "default".
		 */
		SIMPLE("simple"), ENHANCED("default");

		private String typeString;

		RepositoryType(String typeString) {
			this.typeString = typeString;
		}

		public String getTypeString() {
			return typeString;
		}
	}

	public static RepositorySystem newRepositorySystem() {
		return ManualRepositorySystemFactory.newRepositorySystem();
	}

	public static DefaultRepositorySystemSession newRepositorySystemSession(RepositorySystem system,
			String localRepository) {
		// Uses a simple layout, no global update policy and online mode.
		return newRepositorySystemSession(system, localRepository, RepositoryType.SIMPLE, null, false);
	}

	public static DefaultRepositorySystemSession newRepositorySystemSession(RepositorySystem system,
			String localRepository, RepositoryType repositoryType, UpdatePolicy updatePolicy, boolean offline) {
		DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();
		session.setAuthenticationSelector(createAuthenticationSelector(MavenCore.getUserSettings()));
		// new File throws NullPointerException for a null path, so the path is required.
		LocalRepository localRepo = new LocalRepository(new File(localRepository), repositoryType.getTypeString());
		// The manager is built against the session being configured, so this comes after the
		// session exists.
		session.setLocalRepositoryManager(system.newLocalRepositoryManager(session, localRepo));
		session.setTransferListener(new ConsoleTransferListener());
		session.setRepositoryListener(new ConsoleRepositoryListener());
		// A dependency is kept only if both selectors accept it: one removes optional
		// dependencies, the other applies exclusions declared on dependencies.
		DependencySelector depFilter = new AndDependencySelector(new OptionalDependencySelector(),
				new ExclusionDependencySelector());
		session.setDependencySelector(depFilter);
		// A null policy is passed through as null rather than converted.
		session.setUpdatePolicy(updatePolicy == null ? null : updatePolicy.getValue());
		session.setOffline(offline);
		return session;
	}

	public static RepositoryPolicy getReleasePolicy() {
		// Releases are enabled, never rechecked once present locally, and a checksum mismatch only
		// warns.
		return new RepositoryPolicy(true, "never", "warn");
	}

	public static RepositoryPolicy getSnapshotPolicy() {
		String snapshotPolicy = "daily";
		// Snapshots are enabled, rechecked at most once a day, and checksum mismatches only warn.
		return new RepositoryPolicy(true, snapshotPolicy, "warn");
	}

	/**
	 * Each server contributes its username, password, private key and passphrase under its server
	 * id. The conservative wrapper keeps any authentication a repository already carries and falls
	 * back to this per-id lookup only when it has none.
	 */
	private static AuthenticationSelector createAuthenticationSelector(Settings settings) {
		DefaultAuthenticationSelector selector = new DefaultAuthenticationSelector();
		for (Server server : settings.getServers()) {
			AuthenticationBuilder auth = new AuthenticationBuilder();
			auth.addUsername(server.getUsername()).addPassword(server.getPassword());
			auth.addPrivateKey(server.getPrivateKey(), server.getPassphrase());
			selector.add(server.getId(), auth.build());
		}

		return new ConservativeAuthenticationSelector(selector);
	}
}
