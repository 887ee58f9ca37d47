/*
 * Static helpers that connect the dependency wizard and properties views to the Exchange graph
 * service and to Maven version rules. Each remote query builds a GraphServiceClient from the
 * active graph service URL and the current user's token, and passes coordinates or asset types
 * through GraphServiceQueryBuilder. Deprecated assets are then dropped unless the user's
 * preference shows them. Version helpers compare strings with Maven's ComparableVersion, so 1.10.0
 * ranks above 1.9.0. FetchUpdatesThread runs one such query per dependency off the UI thread and
 * posts progress and a final callback back to the SWT Display.
 */
package org.mule.tooling.ui.properties.dependencies;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.exchange.client.GraphServiceQueryBuilder;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.exchange.client.internal.DefaultExchangeAssetDetails;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.ui.authentication.provider.OrganizationProviderImpl;
import org.mule.tooling.ui.authentication.widgets.FetchOrganizationsJob;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.dependencies.AddDependencyView.ModuleVersionSelection;
import org.mule.tooling.ui.properties.internal.ExternalModuleAdapter;
import org.mule.tooling.ui.properties.internal.ModuleSelection;

public class DependencyUtils {

  /**
   * Status value an asset must carry to count as deprecated; it is compared with equals, so the
   * match is case sensitive.
   */
  private static final String DEPRECATED_FILTER_KEY = "deprecated";

  public static GraphServiceClient getGraphServiceClient() {
    // A new client is built on every call, so a login or token change takes effect on the next
    // query; with no valid token an empty Optional is passed.
    return GraphServiceClient.create(PlatformUrls.getActiveGraphServiceUrl(), getAccessToken());
  }

  /**
   * Yields the active user's token only when a user is logged in and the login manager reports the
   * token as valid; otherwise the result is empty.
   */
  private static Optional<String> getAccessToken() {
    AuthUser activeAuthUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
    return Optional.ofNullable(activeAuthUser)
        .filter(user -> (Boolean) CoreUtils.getLoginManager().isTokenValid(user).getResult())
        .map(user -> user.getToken());
  }

  public static List<ExchangeAsset> filterDeprecated(List<ExchangeAsset> assets) {
    // Reads the show.deprecated.asset preference and falls back to the exchange default when it is
    // unset.
    boolean showDeprecated =
        ExchangePreferences.getExchangePreferences().getBoolean("show.deprecated.asset",
                                                                ExchangePreferences.DEPRECATED_PROPERTY_ASSETS_DEFAULT);
    // When deprecated assets are shown, the same list instance is returned rather than a copy.
    // Otherwise a new list holds every asset whose status is not deprecated, including assets with
    // a null status.
    List<ExchangeAsset> finalAssets = assets;
    if (!showDeprecated) {
      finalAssets = assets.stream()
          .filter(a -> !DEPRECATED_FILTER_KEY.equals(a.getStatus())).collect(Collectors.toList());
    }
    return finalAssets;
  }

  /**
   * Fetches organizations for the user in a background Eclipse job and hands the list to the
   * consumer when the job ends.
   */
  public static void scheduleUpdateOrganizationsJob(AuthUser user, Consumer<List<Organization>> consumer) {
    FetchOrganizationsJob fetchOrganizationsJob = new FetchOrganizationsJob("Fetching organizations", user,
                                                                            OrganizationProviderImpl.create());
    fetchOrganizationsJob.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        // The consumer is called only for an OK result, so on error or cancellation it is never
        // invoked and the caller gets no signal.
        if (event.getResult().isOK()) {
          List<Organization> organizations = fetchOrganizationsJob.getOrganizations();
          consumer.accept(organizations);
        }
        super.done(event);
      }

    });
    fetchOrganizationsJob.schedule();
  }

  /**
   * Maps a viewer element to a selection: Exchange assets go through the wizard mode's adapter,
   * external modules are wrapped in ExternalModuleAdapter, and anything else yields null.
   */
  public static ModuleSelection getModuleSeleciton(Object model, WizardDependencyMode<?> wizardMode) {
    ModuleSelection adapter = null;
    if (model instanceof ExchangeAsset) {
      ExchangeAsset exchangeAsset = (ExchangeAsset) model;
      adapter = wizardMode.adapt(exchangeAsset);
    } else if (model instanceof ExternalContributionMuleModule) {
      ExternalContributionMuleModule module = (ExternalContributionMuleModule) model;
      adapter = new ExternalModuleAdapter(module);
    }
    return adapter;
  }

  /**
   * Re-queries the graph service by exact group, artifact and version so that the initial
   * selection can be replaced with a fully detailed one.
   */
  public static ModuleSelection retrieveModuleDetailedData(ModuleSelection initialModel, WizardDependencyMode<?> wizardMode) {
    ModuleSelection adapter = initialModel;
    final GraphServiceQueryBuilder queryBuilder = GraphServiceQueryBuilder.create()
        .withCoordinates(initialModel.getGroupId(), initialModel.getArtifactId(), initialModel.getVersion())
        .includeSnapshots(ExchangePreferences.includeSnapshots()).build();
    try {
      GraphServiceResponse<ExchangeAsset> searchByCoordinates = getGraphServiceClient().search(queryBuilder, Optional.empty());
      // Only DefaultExchangeAssetDetails results count as detailed matches.
      List<ExchangeAsset> elements =
          searchByCoordinates.getElements().stream().filter(r -> r instanceof DefaultExchangeAssetDetails)
              .collect(Collectors.toList());
      // Exactly one match is needed. With zero or several matches, or if the call throws, the
      // method logs and returns the initial model unchanged.
      if (elements.size() == 1) {
        ExchangeAsset asset = elements.get(0);
        adapter = wizardMode.adapt(asset);
      } else {
        MuleCorePlugin
            .logError("Error resolving dependencies, graphQL service retrieved more than one result for asset: "
                + initialModel.getArtifactId() + ":" + initialModel.getGroupId());
      }
    } catch (ExternalServiceCallException e) {
      MuleCorePlugin.logError("Error while executing graph client for connector "
          + initialModel.getArtifactId() + ":" + initialModel.getGroupId(), e);
    }
    return adapter;
  }

  public static ModuleVersionSelection getModuleVersionSelection(Object model) {
    ModuleVersionSelection moduleVersionSelection = null;
    if (model instanceof ModuleVersionSelection) {
      moduleVersionSelection = (ModuleVersionSelection) model;
    }
    return moduleVersionSelection;
  }

  public static boolean isVersionEditable(Object object) {
    // Editable only when there is a real choice, that is, more than one available version; a
    // single or empty list, or any other object type, gives false.
    if (object instanceof ModuleVersionSelection && ((ModuleVersionSelection) object).getAvailableVersions().size() > 1) {
      return true;
    }
    return false;
  }

  public static String getLatestVersion(IDependency dependency) {
    // Adding the current version means the result is never older than it. For example, current
    // 1.2.0 with available 1.1.0 and 1.10.0 gives 1.10.0, and with no available versions the
    // current version is returned.
    Set<String> allVersions = Sets.newHashSet(dependency.getAvailableVersions());
    allVersions.add(dependency.getVersion());
    return (String) allVersions.stream().max(getVersionComparator(true)).orElse(dependency.getVersion());
  }

  public static String getLatestVersionWithinMajorVersion(IDependency dependency) {
    // The major part is the text before the first dot, so 2.3.1 gives 2, and a version without
    // dots is its own major part.
    String majorPart = dependency.getVersion().split("\\.")[0];
    // Example: current 2.3.1 with available 1.9.0, 2.4.0 and 3.0.0 keeps only 2.4.0, adds 2.3.1
    // and returns 2.4.0.
    Set<String> allVersions = dependency
            .getAvailableVersions()
            .stream()
            .filter(version -> version.split("\\.")[0].equals(majorPart))
            .collect(Collectors.toSet());
    allVersions.add(dependency.getVersion());
    return (String) allVersions.stream()
            .max(getVersionComparator(true))
            .orElse(dependency.getVersion());

  }

  /**
   * Compares the text before the first dot of each version, so 1.0 and 1.5.2 are the same major; a
   * null on either side gives false.
   */
  public static boolean areSameMajor(String version1, String version2) {
    if(version1 != null && version2 != null) {
      return version1.split("\\.")[0].equals(version2.split("\\.")[0]);
    } else {
      return false;
    }
  }

  /**
   * With ascending true the comparator orders oldest first by ComparableVersion rules; with false
   * the operands are swapped, so the newest comes first.
   */
  public static Comparator<String> getVersionComparator(boolean ascending) {
    return (dependency1, dependency2) -> new ComparableVersion(ascending ? dependency1 : dependency2)
            .compareTo(new ComparableVersion(ascending ? dependency2 : dependency1));
  }

  /**
   * The no-argument form is descending, newest first.
   */
  public static Comparator<String> getVersionComparator() {
    return getVersionComparator(false);
  }


  /**
   * Background thread that, for each dependency, looks up all Exchange assets with the same group
   * and artifact and feeds each non-deprecated one to the update consumer. All widget work is
   * posted to the Display, because SWT widgets may only be touched on the UI thread.
   */
  public static class FetchUpdatesThread extends Thread implements IDependenciesFetcher {

    private static final int PROGRESS_UNIT = 1;

    private Display display;
    ProgressBar progressBar;
    Label info;
    private List<IDependency> dependencies;
    Runnable callback;
    private BiConsumer<ExchangeAsset, IDependency> update;
    private AssetType[] assetTypes;

    public FetchUpdatesThread(Display display, ProgressBar progressBar, Label info, List<IDependency> dependencies,
                              BiConsumer<ExchangeAsset, IDependency> update, Runnable callback, AssetType[] assetTypes) {
      this.display = display;
      this.progressBar = progressBar;
      this.info = info;
      this.dependencies = dependencies;
      this.update = update;
      this.callback = callback;
      this.assetTypes = assetTypes;
    }

    /**
     * If the display is already disposed, nothing runs and the callback is not called either.
     */
    @Override
    public void run() {
      if (this.display.isDisposed())
        return;
      // Each dependency counts two units, one after its search and one in the finally block, so
      // three dependencies give a maximum of 6. If the search throws, only the finally unit is
      // added for that dependency.
      int total = dependencies.size() * PROGRESS_UNIT * 2;
      dependencies.forEach(dependency -> {
        try {
          final GraphServiceClient graphServiceClient = getGraphServiceClient();
          GraphServiceQueryBuilder queryBuilder = GraphServiceQueryBuilder.create()
              .withCoordinates(dependency.getGroupId(), dependency.getArtifactId())
              .withAssetTypes(this.assetTypes)
              .includeSnapshots(ExchangePreferences.includeSnapshots()).build();
          GraphServiceResponse<ExchangeAsset> searchByCoordinates = graphServiceClient.search(queryBuilder, Optional.empty());
          List<ExchangeAsset> assets = searchByCoordinates.getElements();
          progress(dependency.getName(), PROGRESS_UNIT, total);
          // Every matching asset is passed to the consumer with the dependency, and the
          // dependency's name is overwritten with the asset's name. The last asset's name
          // therefore wins and appears in the later progress message.
          filterDeprecated(assets)
              .forEach(asset -> {
                update.accept(asset, dependency);
                dependency.setName(asset.getName());
              });
        } catch (ExternalServiceCallException e) {
          MuleCorePlugin.logInfo("Failed to retrieve exchange asset: " + e.getMessage());
          // Returning here ends only this dependency's lambda; the loop continues with the next
          // dependency, and finish still runs.
          return;
        } catch (IllegalStateException e) {
          MuleCorePlugin.logInfo("Failed to retrieve exchange asset: Connection error.");
          return;
        } finally {
          progress(dependency.getName(), PROGRESS_UNIT, total);
        }
      });
      // Runs after every dependency has been handled, including failed ones.
      finish();
    }

    private void finish() {
      // The callback is queued on the UI thread after all progress updates posted by this thread.
      display.asyncExec(new Runnable() {

        @Override
        public void run() {
          callback.run();
        }
      });
    }

    private void progress(String dependency, int progress, int count) {
      display.asyncExec(new Runnable() {

        @Override
        public void run() {
          // Widgets may be disposed by the time this runs on the UI thread, so each is checked
          // before use; the maximum is reset to the same total on every step.
          if (!progressBar.isDisposed()) {
            progressBar.setSelection(progressBar.getSelection() + progress);
            progressBar.setMaximum(count);
          }
          if (!info.isDisposed()) {
            info.setText("Fetching alternative versions for dependency " + dependency);
          }
        }
      });
    }

    /**
     * Starts the thread; a Thread can be started only once, so a second call throws
     * IllegalThreadStateException.
     */
    @Override
    public void fetchDependencies() {
      start();
    }
  }

  /**
   * Decides whether a module was declared test-only. It takes the modules in the TEST scope
   * manager that are not also in the APP manager and compares them with the module by group and
   * artifact id.
   */
  public static MavenDependency.Scope getOriginalScope(IMuleProject muleProject, ExternalContributionMuleModule module) {
    List<ExternalContributionMuleModule> appModules = muleProject.getModuleManager(EditingScope.APP).getExternalModules();
    List<ExternalContributionMuleModule> testAndAppModules = muleProject.getModuleManager(EditingScope.TEST).getExternalModules();
    List<ExternalContributionMuleModule> onlyTest = new ArrayList<>(testAndAppModules);
    // removeAll relies on the modules' equals and leaves only those present in test scope alone.
    onlyTest.removeAll(appModules);
    String moduleGA = MavenUtils.getGA(MavenUtils.getPluginDependency(module.getId()));
    for (ExternalContributionMuleModule testModule : onlyTest) {
      String currentGA = MavenUtils.getGA(MavenUtils.getPluginDependency(testModule.getId()));
      // Versions are ignored in the match, so a test-only entry for another version of the same
      // artifact still gives TEST; every other case gives COMPILE.
      if (currentGA.equals(moduleGA)) {
        return MavenDependency.Scope.TEST;
      }
    }
    return MavenDependency.Scope.COMPILE;
  }

  /**
   * Returns the value of the first attribute whose key equals the given key; an absent asset, no
   * match or a null value each give the empty string.
   */
  public static String getValueInAssetAttributes(Optional<ExchangeAsset> exchangeAsset, String key) {
    if (exchangeAsset.isPresent()) {
      for (ExchangeSchema.Attribute attribute : exchangeAsset.get().getAttributes())
        if (attribute.getKey() != null && attribute.getKey().equals(key)) {
          return attribute.getValue() != null ? attribute.getValue() : "";
        }
    }
    return "";
  }

}
