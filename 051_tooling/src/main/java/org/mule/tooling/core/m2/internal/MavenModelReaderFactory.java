/*
 * Holds one injected IMavenModelReader and returns that same instance to every caller, leaving the
 * choice of implementation to the injector.
 */
package org.mule.tooling.core.m2.internal;

import jakarta.inject.Inject;

public class MavenModelReaderFactory {
	private final IMavenModelReader mavenModelReader;

	@Inject
	public MavenModelReaderFactory(IMavenModelReader mavenModelReader) {
		this.mavenModelReader = mavenModelReader;
	}

	public IMavenModelReader getMavenModelReader() {
		return mavenModelReader;
	}
}
