/*
 * Fluent contract that collects the tooling version, tooling class loader, executor service, Maven
 * configuration and working directory through chained setters, and then produces the wrapper with
 * build.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.mule.maven.client.api.model.MavenConfiguration;

public interface ToolingRuntimeClientBuilderFactoryWrapperBuilder {

  ToolingRuntimeClientBuilderFactoryWrapperBuilder withToolingVersion(String toolingVersion);

  ToolingRuntimeClientBuilderFactoryWrapperBuilder withToolingClassLoader(ClassLoader toolingClassLoader);

  ToolingRuntimeClientBuilderFactoryWrapperBuilder withExecutorService(ExecutorService executorService);

  ToolingRuntimeClientBuilderFactoryWrapperBuilder withMavenConfiguration(MavenConfiguration mavenConfiguration);

  ToolingRuntimeClientBuilderFactoryWrapperBuilder withWorkingDirectory(File workingDirectory);

  ToolingRuntimeClientBuilderFactoryWrapper build();
}
