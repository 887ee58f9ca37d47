/*
 * Collects the pending, not yet applied edits made in a dependency editor and turns them into
 * calls on the dependency manager. Adds, removes, version changes and snapshot toggles update the
 * pending collections, notify action listeners and refresh the apply button. The button is enabled
 * only while something is pending. applyChanges builds one Runnable per change in add, remove,
 * update, force-update order, runs them, then clears all pending state. Subclasses supply the
 * dependency list and Exchange search.
 */
package org.mule.tooling.ui.properties;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.mule.runtime.api.meta.MuleVersion;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.DependencyToAssetCache;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.ui.dependencies.SnapshotUpdateDialog;
import org.mule.tooling.ui.editors.DependencyInfo;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;
import org.mule.tooling.ui.properties.dependencies.IDependenciesFetcher;

public abstract class DependencyController<T extends IDependencyManager<?>> {

  private List<IDependencySelectedListener> selectionListeners = Lists.newArrayList();
  protected List<IDependencyActionListener> actionListeners = Lists.newArrayList();

  private List<Runnable> actions = Lists.newArrayList();

  /**
   * Dependencies whose version differs from their original, mapped to the version to apply; an
   * entry is dropped when the version is set back to the original.
   */
  private Map<IDependency, String> toUpdate = Maps.newHashMap();
  private Set<IDependency> toForceUpdate = Sets.newHashSet();
  /**
   * toAdd and toRemove stay disjoint: adding takes a dependency out of toRemove, and removing a
   * just-added one cancels the add instead of queueing a removal.
   */
  private Set<IDependency> toAdd = Sets.newHashSet();
  private Set<IDependency> toRemove = Sets.newHashSet();
  private Map<IDependency, SnapshotState> snapshotStates = Maps.newHashMap();
  private Optional<Button> applyButton = Optional.empty();

  protected T dependencyManager;

  public DependencyController(T dependencyManager) {
    this.dependencyManager = dependencyManager;
  }

  public boolean supportSnapshots() {
    return dependencyManager.supportSnapshots();
  }

  public void addActionListener(IDependencyActionListener listener) {
    actionListeners.add(listener);
  }

  public void addSelectionListener(IDependencySelectedListener listener) {
    selectionListeners.add(listener);
  }

  public void dependencySelected(Optional<IDependency> asset) {
    selectionListeners.forEach(listener -> listener.dependencySelected(asset));
  }

  public void dependenciesUpdated() {
    actionListeners.forEach(listener -> listener.dependenciesUpdated());
    refreshButton();
  }

  public void dependencyAdded(IDependency dependency) {
    toAdd.add(dependency);
    toRemove.remove(dependency);
    actionListeners.forEach(listener -> listener.dependencyAdded(dependency));
    refreshButton();
  }

  public void dependenciesAdded(List<IDependency> dependencies) {
    toAdd.addAll(dependencies);
    toRemove.removeAll(dependencies);
    actionListeners.forEach(listener -> listener.dependenciesAdded(dependencies));
    refreshButton();
  }

  public void dependencyRemoved(IDependency dependency) {
    // Removing something added in this session only drops it from toAdd, so no change reaches the
    // project for it.
    if (!toAdd.remove(dependency)) {
      toRemove.add(dependency);
    }
    actionListeners.forEach(listener -> listener.dependencyRemoved(dependency));
    refreshButton();
  }

  public void versionChanged(IDependency dependency, String newVersion) {
    actionListeners.forEach(listener -> listener.dependencyUpdated(dependency));
    // Listeners hear about every version change first; a dependency still pending addition gets no
    // update entry.
    if (toAdd.contains(dependency)) {
      return;
    }

    // Example: original 1.2.0 changed to 1.3.0 queues an update; changing back to 1.2.0 removes
    // the entry, so nothing is applied.
    if (newVersion.equals(dependency.getOriginalVersion())) {
      toUpdate.remove(dependency);
    } else {
      dependency.setVersion(newVersion);
      toUpdate.put(dependency, newVersion);
    }
    refreshButton();
  }

  public void snapshotChangeState(IDependency dependency) {
    SnapshotState state = getState(dependency);
    // One step per click: UNCHECKED checks Exchange and becomes NEW_UPDATE or UPDATED; NEW_UPDATE
    // shows a warning dialog and becomes FORCE_UPDATE; FORCE_UPDATE goes back to UNCHECKED.
    // UPDATED has no case and stays UPDATED.
    switch (state) {
      case FORCE_UPDATE:
        state = SnapshotState.UNCHECKED;
        break;
      case NEW_UPDATE:
        state = SnapshotState.FORCE_UPDATE;
        final Optional<ExchangeAsset> exchangeAsset = DependencyToAssetCache.instance()
            .getAssetFromExchange(dependency.getDependency(), new GraphServiceClient.AssetType[] {}).getExchangeAsset();
        SnapshotUpdateDialog.openUpdateSnapshotWarningDialog(null, exchangeAsset);
        break;
      case UNCHECKED:
        final CompletableFuture<Boolean> checkSnapshot = dependencyManager.checkNewSnapshot(dependency.getDependency());
        // join blocks the calling thread until the snapshot check completes.
        final Boolean newSnapshot = checkSnapshot.join();
        if (newSnapshot) {
          state = SnapshotState.NEW_UPDATE;
        } else {
          state = SnapshotState.UPDATED;
          AnalyticsRecordsFactory.single(Events.NO_SNAPSHOT_UPDATE_AVAILABLE).track();
        }
        break;
    }
    // Only FORCE_UPDATE keeps a dependency in toForceUpdate, so leaving that state withdraws the
    // forced update.
    if (state.equals(SnapshotState.FORCE_UPDATE)) {
      toForceUpdate.add(dependency);
    } else {
      toForceUpdate.remove(dependency);
    }
    snapshotStates.put(dependency, state);
    actionListeners.forEach(listener -> listener.snapshotStateChanged(dependency, getState(dependency)));
    refreshButton();
  }

  public SnapshotState getState(IDependency snapshot) {
    // computeIfAbsent also stores the UNCHECKED default, so every queried dependency gets an entry
    // that clear later resets.
    return snapshotStates.computeIfAbsent(snapshot, dep -> SnapshotState.UNCHECKED);
  }

  public void applyChanges() {
    calculateActions();
    actions.forEach(action -> action.run());
    clear();
  }

  public void clear() {
    actions.clear();
    toAdd.clear();
    toRemove.clear();
    toUpdate.clear();
    toForceUpdate.clear();
    Set<IDependency> snapshots = snapshotStates.keySet();
    // Snapshot entries are kept but reset to UNCHECKED rather than removed, so each has to be
    // checked against Exchange again.
    snapshots.forEach(snapshot -> snapshotStates.put(snapshot, SnapshotState.UNCHECKED));
    refreshButton();
  }

  private void calculateActions() {
    addActions();
    removeActions();
    updateActions();
    forceUpdateActions();
  }

  private void addActions() {
    toAdd.forEach(dependency -> {
      actions.add(() -> {
        dependencyManager.addDependencyToProject(dependency.getDependency());
      });
    });
  }

  private void removeActions() {
    toRemove.forEach(dependency -> {
      actions.add(() -> {
        AnalyticsRecordsFactory.single(Events.DEPENDENCY_REMOVED)
            .withDependencyProperty(Arrays.asList(dependency.getDependency())).track();
      });
    });
    // One bulk call covers the whole set and is queued even when the set is empty; it reads
    // toRemove when it runs, which is before clear empties it.
    actions.add(() -> {
      dependencyManager.removeDependenciesFromProject(toRemove);
    });
  }

  private void updateActions() {
    toUpdate.forEach((dependency, version) -> {
      actions.add(() -> {
        // An update is a remove then an add: the original version is put back first so the removal
        // names the dependency as the project has it, then the new version becomes both current
        // and original.
        dependency.setVersion(dependency.getOriginalVersion());
        dependencyManager.removeDependencyFromProject(dependency.getDependency());
        dependency.setVersion(version);
        dependency.setOriginalVersion(version);
        dependencyManager.addDependencyToProject(dependency.getDependency());
      });
    });
  }

  private void forceUpdateActions() {
    toForceUpdate.forEach(dependency -> {
      actions.add(() -> {
        dependencyManager.forceSnapshotUpdate(dependency.getDependency());
      });
    });
  }

  public Set<IDependency> getDependenciesChanges() {
    // Removals are not part of the result; it joins added, version-changed and force-updated
    // dependencies, and the set merges duplicates.
    return Stream.concat(Stream.concat(toAdd.stream(), toUpdate.keySet().stream()), toForceUpdate.stream())
        .collect(Collectors.toSet());
  }

  public void cancel() {
    actions.clear();
  }

  public void updateAll(List<IDependency> dependencies) {
    dependencies.forEach(dep -> {
      String version = dep.getVersion();
      // Picks the highest available version by MuleVersion comparison; for example, 1.0.0, 1.2.0
      // and 1.10.0 give 1.10.0, not the highest string. An empty list makes get throw
      // NoSuchElementException.
      String latestVersion = dep.getAvailableVersions().stream()
          .map(v -> new MuleVersion(v))
          .max((v1, v2) -> v1.newerThan(v2) ? 1 : -1)
          .get()
          .toString();
      if (!version.equals(latestVersion)) {
        dep.setVersion(latestVersion);
        toUpdate.put(dep, latestVersion);
      }
    });
    dependenciesUpdated();
  }

  public void setApplyButton(Button applyButton) {
    this.applyButton = Optional.of(applyButton);
    refreshButton();
  }

  public void refreshButton() {
    boolean atLeastOneAction = !toAdd.isEmpty() || !toUpdate.isEmpty() || !toRemove.isEmpty() || !toForceUpdate.isEmpty();
    applyButton.ifPresent(button -> {
      // SWT throws when a disposed widget is used, so a disposed button is skipped.
      if (!button.isDisposed()) {
        button.setEnabled(atLeastOneAction);
      }
    });
  }

  public abstract List<IDependency> getDependencies();

  public abstract void searchInExchange();

  public void addMavenDependency() {};

  public void restoreDefaults() {
    // Puts back the original versions for staged updates only, before clear discards them; pending
    // adds and removals are just forgotten.
    toUpdate.forEach((dependency, newVersion) -> {
      dependency.setVersion(dependency.getOriginalVersion());
    });
    clear();
  }

  public void fetchVersions(List<IDependency> list, DependencyInfo.ProgressComposite progress) {
    getVersionsFetcher(list, progress).fetchDependencies();
  }

  protected IDependenciesFetcher getVersionsFetcher(List<IDependency> list, DependencyInfo.ProgressComposite progress) {
    // Display.getCurrent returns null off the UI thread, so this has to be called from that thread
    // to give the fetcher a display.
    return new DependencyUtils.FetchUpdatesThread(Display.getCurrent(), progress.getProgressBar(), progress.getLabel(),
                                  list, this::consumeVersionsFetched, updateDependencies(progress), getAssetTypes());
  }

  protected GraphServiceClient.AssetType[] getAssetTypes() {
    return new GraphServiceClient.AssetType[] {GraphServiceClient.AssetType.EXTENSION,
        GraphServiceClient.AssetType.REST_API};
  }

  protected Runnable updateDependencies(DependencyInfo.ProgressComposite progress) {
    return () -> {
      progress.dispose();
      dependenciesUpdated();
    };
  }

  protected void consumeVersionsFetched(ExchangeAsset asset, IDependency dependency) {
    dependency.addAvailableVersion(asset.getVersion(), asset.getDescription());
  }

}
