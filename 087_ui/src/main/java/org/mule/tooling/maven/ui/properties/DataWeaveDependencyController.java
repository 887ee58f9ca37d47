/*
 * Adds DataWeave libraries to a project from two sources, an Exchange search wizard and a Maven
 * coordinate picker. It also lists the manager's current dependencies as DataWeaveDependency rows.
 * Each accepted dependency is recorded as an analytics event tagged with its source and handed to
 * the inherited dependencyAdded.
 */
package org.mule.tooling.maven.ui.properties;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.project.MavenDependencyPickerDialog;
import org.mule.tooling.ui.properties.DataWeaveWizardMode;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IDependencyManager;
import org.mule.tooling.ui.properties.dependencies.AddDependencyWizardDialog;

public class DataWeaveDependencyController extends DependencyController<IDependencyManager<MavenDependency>> {

  private IMuleProject muleProject;

  public DataWeaveDependencyController(IMuleProject muleProject, IDependencyManager<MavenDependency> dependencyManager) {
    super(dependencyManager);
    this.muleProject = muleProject;
  }

  public void searchInExchange() {
    AddDependencyWizardDialog<MavenDependency> dialog =
        AddDependencyWizardDialog.create(Display.getCurrent().getActiveShell(), new DataWeaveWizardMode(dependencyManager));
    // Only an OK close adds anything, and cancelling leaves the list unchanged.
    if (dialog.open() == Window.OK) {
      List<MavenDependency> dependencies = dialog.getResult();
      // All metrics are sent before any dependency is added, whereas addMavenDependency adds first
      // and records afterwards.
      dependencies.forEach(resolvedDependency -> sendMetric(resolvedDependency, "Exchange"));
      dependencies.forEach(resolveDependency -> dependencyAdded(new DataWeaveDependency(resolveDependency)));
    }
  }

  private void sendMetric(MavenDependency dependency, String source) {
    AnalyticsRecordsFactory.single(Events.ADDED_DW_LIBRARY)
        .withDependencyProperty(Arrays.asList(dependency))
        .addMetadata("source", source)
        .addMetadata("dependency", dependency.asString())
        .track();
  }

  public void addMavenDependency() {
    MavenDependencyPickerDialog dialog = new MavenDependencyPickerDialog(Display.getCurrent().getActiveShell());
    // Pre-fills the picker with mule-plugin as both classifier and artifact.
    dialog.setDefaultClassifier("mule-plugin");
    dialog.setDefaultArtifact("mule-plugin");
    if (dialog.open() == Window.OK) {
      MavenDependency dependency = dialog.getDependency();
      IDependencyManager.Result<MavenDependency> resolveDependency = dependencyManager.resolveDependency(dependency);
      // When resolution fails, nothing is added and no metric is sent.
      if (!resolveDependency.isFailure()) {
        MavenDependency resolvedDependency = resolveDependency.getResult().get();
        dependencyAdded(new DataWeaveDependency(resolvedDependency));
        sendMetric(resolvedDependency, "Maven");
      }
    }
  }

  /**
   * Builds new wrappers on every call, so version edits made on wrappers returned earlier do not
   * appear here.
   */
  public List<IDependency> getDependencies() {
    return dependencyManager.getDependencies().stream()
        .map(d -> new DataWeaveDependency(d))
        .collect(Collectors.toList());
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }
}
