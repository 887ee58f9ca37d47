/*
 * Builds a Maven runner that drives an external Maven installation, but only when the
 * configuration asks for an external installation; otherwise the result is an empty Optional.
 * doCreate requires both a Maven home and a Java home and throws IllegalStateException when either
 * is missing. It then gives both to a ToolingMavenInvoker, looks for the mvn executable under the
 * home's bin folder, and wraps the invoker, with the configured Maven options, in an
 * InvokerMavenRunner.
 */
package org.mule.tooling.maven.external;

import java.io.File;
import java.util.Optional;

import org.apache.maven.shared.invoker.DefaultInvoker;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.external.internal.InvokerMavenRunner;
import org.mule.tooling.maven.external.internal.ToolingMavenInvoker;
import org.mule.tooling.maven.runner.MavenBinarySearcher;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenRunnerFactory;

public class ExternalMavenRunnerFactory implements MavenRunnerFactory {

	@Override
	public Optional<MavenRunner> create(MavenRunnerConfiguration mavenRunnerConfiguration, Optional<String> javaHome) {
		MavenRunner mavenRunner = null;
		if (mavenRunnerConfiguration.isExternalInstallation()) {
			mavenRunner = doCreate(mavenRunnerConfiguration, javaHome);
		}

		// mavenRunner stays null when the installation is not external, so ofNullable turns that
		// case into an empty Optional.
		return Optional.ofNullable(mavenRunner);
	}

	private MavenRunner doCreate(MavenRunnerConfiguration mavenRunnerConfiguration, Optional<String> javaHome) {
		String mavenHome= mavenRunnerConfiguration.getMavenInstallationHome();
		if (mavenHome == null) {
			throw new IllegalStateException("Must configure 'Maven installation home directory' in Studio Maven Preferences or set M2_HOME before building");
		}

		// An empty Optional is mapped to null so that a missing Java home hits the same check as
		// an explicitly absent one.
		String javaHomeLocation = javaHome.orElse(null);
		if (javaHomeLocation == null) {
			throw new IllegalStateException("Must have a proper JRE Runtime configure in Studio or set JAVA_HOME before building");
		}

		ToolingMavenInvoker invoker = new ToolingMavenInvoker(new DefaultInvoker());
		File mavenHomeFolder = new File(mavenHome);
		invoker.setMavenHome(mavenHomeFolder);
		invoker.setJavaHome(new File(javaHomeLocation));

		// The search looks only in the bin subfolder of the Maven home.
		File mvnExecutable = MavenBinarySearcher.newInstance().search(new File(mavenHomeFolder, "bin"));
		if (mvnExecutable != null) {
			invoker.setMavenExecutable(mvnExecutable);
		} else {
			MavenPlugin.logWarning("Couldn't determine Maven executable file");
		}

		return new InvokerMavenRunner(invoker, mavenRunnerConfiguration.getMavenOpts());
	}

}
