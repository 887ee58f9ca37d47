/*
 * Supplies an embedded Maven runner only when the configuration does not ask for an external Maven
 * installation; otherwise the returned Optional is empty.
 */
package org.mule.tooling.maven.embedded;

import java.util.Optional;

import org.mule.tooling.maven.embedded.runner.EmbeddedMavenRunner;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenRunnerFactory;

public class EmbeddedMavenRunnerFactory implements MavenRunnerFactory {

    /**
     * The javaHome argument is not read; the embedded runner executes Maven inside the current
     * JVM.
     */
    public Optional<MavenRunner> create(MavenRunnerConfiguration configuration, Optional<String> javaHome) {
        EmbeddedMavenRunner runner = null;
        if (!configuration.isExternalInstallation()) {
            runner = new EmbeddedMavenRunner(configuration);
        }
        return Optional.ofNullable(runner);
    }

}
