/*
 * Resolves a single dependency as a DownloadTask and narrows the list of resolved modules to the
 * one that was requested. The constructor wraps the single-module callback in a list callback.
 * That callback's success handler picks the module whose id equals the dependency's GAV, while
 * errors and doFinally pass straight through.
 */
package org.mule.tooling.core.module.internal.runner;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.ExtensionsCallback;

public class SingleDownloadTask extends DownloadTask {

  private MavenDependency dependency;

  public SingleDownloadTask(IMuleProject project, MavenDependency dependency, Callback<ExternalContributionMuleModule> callback, IProgressMonitor monitor) {
    super(project, Arrays.asList(dependency),
        ExtensionsCallback.<List<ExternalContributionMuleModule>>builder()
            .onSuccess(modules -> singleSuccess(dependency, modules, callback))
            .onError(x -> callback.onError(x))
            .doFinally(callback::doFinally)
            .build(), DEFAULT_DEPENDENCY_RESOLVER_FACTORY, monitor);
    this.dependency = dependency;
  }

  /**
   * Static so that the lambda built in the super constructor call, before the instance exists, can
   * call it.
   */
  private static void singleSuccess(MavenDependency dependency, List<ExternalContributionMuleModule> modules, Callback<ExternalContributionMuleModule> callback) {
    String gav = MavenUtils.getGAV(dependency);
    // A mismatch becomes an error for this dependency, with a message that names what came back
    // instead. For example, it reads "... but the result was empty" when no module came back, or
    // gives the single module's name and version.
    Optional<ExternalContributionMuleModule> optModule = modules.stream().filter(module -> module.getId().equals(gav)).findFirst();
    if (optModule.isPresent()) {
      callback.onSuccess(optModule.get());
    } else {
      final String actualResultDescription =
          modules.isEmpty() ? "empty" :
            modules.size() == 1 ? modules.get(0).getName() + " " + modules.get(0).getVersion() :
                "the following resolved modules " + modules.stream().map(module -> module.getName() + " " + module.getVersion()).collect(Collectors.joining(", "));
      callback.onError(mapDependenciesToException(Arrays.asList(dependency),
          new RuntimeException("Requested to resolve module " + gav + ", but the result was " + actualResultDescription)));
    }
  }

  @Override
  public String getDescription() {
    return "Initializing " + muleProject.getName() + " project module " + MavenCore.getCoords(dependency);
  }

}
