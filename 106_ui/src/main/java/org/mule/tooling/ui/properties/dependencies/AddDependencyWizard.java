/*
 * Runs a one-page JFace wizard where the user picks modules, then resolves each picked module when
 * Finish is pressed and keeps the combined result for callers. Each module is resolved through the
 * mode's dependency manager inside a cancellable container run. A worker thread polls a latch
 * until the manager's callback reaches doFinally or the user cancels. Two SyncFutureCallback
 * objects carry the success list and the error map back to the UI thread. Resolution errors are
 * shown in a dialog and logged, and that module then adds nothing to the result.
 */
package org.mule.tooling.ui.properties.dependencies;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.Wizard;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.CancellingProgressMonitor;
import org.mule.tooling.ui.MessageDialogUtils;
import org.mule.tooling.ui.properties.internal.ModuleSelection;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.SyncFutureCallback;
import org.mule.tooling.utils.collection.ListView;

public class AddDependencyWizard<T> extends Wizard {

  public static final String TITLE = "Add Dependencies to Project";
  private WizardDependencyMode<T> wizardMode;
  private AddDependencyWizardPage selectModuleWizardPage ;
  /**
   * Stays null until performFinish runs, then holds the joined lists of every module that
   * resolved.
   */
  private List<T> resultModules;

  public AddDependencyWizard(WizardDependencyMode<T> wizardDependencyMode) {
    this.wizardMode = wizardDependencyMode;
  }

  public static  <T> AddDependencyWizard<T> create(WizardDependencyMode<T> wizardDependencyMode) {
    return new AddDependencyWizard<>(wizardDependencyMode);
  }

  @Override
  public void addPages() {
    super.addPages();
    this.selectModuleWizardPage = new AddDependencyWizardPage("Add dependency", wizardMode);
    addPage(selectModuleWizardPage);
    this.setWindowTitle(TITLE);
    // Lets the dialog show the progress area used by the container runs in resolveDependency.
    this.setNeedsProgressMonitor(true);
    ThemeUtils.setCssId(this.getShell(), "org-mule-tooling-ui-properties-dependencies-AddDependencyWizard");
  }

  @Override
  public boolean performFinish() {
    // Modules are resolved one after another, because each container run blocks. Null lists are
    // dropped, and the rest are folded pairwise with ListView.of, starting from an empty list.
    this.resultModules = selectModuleWizardPage
        .getSelectedDependencies()
        .stream()
        .map(this::resolveDependency)
        .filter(dep -> dep !=null)
        .reduce(Collections.emptyList(), ListView::of);
    // Returning false keeps the wizard open when nothing resolved, for example when every download
    // failed.
    if (this.resultModules ==null || this.resultModules.isEmpty()) {
      return false;
    }
    return true;
  }

  private List<T> resolveDependency(ModuleSelection selectedDependency) {
    // Returned unchanged when the run throws or when the manager reports errors.
    List<T> resultModules = Collections.emptyList();
    String name = selectedDependency.getName();
    // Cancel flag shared between the polling loop on the worker thread and the check made after
    // the run.
    CancellingProgressMonitor cancellingMonitor = new CancellingProgressMonitor();
    SyncFutureCallback<List<T>> successCallback = new SyncFutureCallback<>();
    SyncFutureCallback<Map<MavenDependency, List<Exception>>> failureCallback = new SyncFutureCallback<>();
    try {
      // Fork and cancelable are both true, so resolution runs off the UI thread, and this call
      // returns only after syncResolveExtension has finished or thrown.
      this.getContainer().run(true, true,
          monitor -> syncResolveExtension(selectedDependency, failureCallback, successCallback, cancellingMonitor, monitor));
      Map<MavenDependency, List<Exception>> failureResult = failureCallback.getResult();
      // A cancelled run, or a missing or empty error map, counts as success, so whatever the
      // success callback holds is used.
      if (cancellingMonitor.isCanceled() || failureResult == null || failureResult.isEmpty()) {
        resultModules = successCallback.getResult();
      } else {
        String errorsMessage = ArtifactResolvingRunnerFactory.getErrorsMessage(failureResult);
        openDownloadErrorMessageDialog(name, errorsMessage);
        ArtifactResolvingRunnerFactory.ON_ERROR_LOG.accept(failureResult);
      }
    } catch (InvocationTargetException | InterruptedException e) {
      openDownloadErrorMessageDialog(name, e.getMessage());
    }
    return resultModules;
  }

  /**
   * Adapts the manager's callback to the two SyncFutureCallback objects. The error map is
   * delivered as a value through onSuccess, and doFinally releases the latch that the worker
   * thread waits on.
   */
  private final class CallbackAdapter implements Callback<List<T>> {

    private final SyncFutureCallback<Map<MavenDependency, List<Exception>>> failureCallback;
    private final SyncFutureCallback<List<T>> successCallback;
    private final CountDownLatch latch;

    private CallbackAdapter(SyncFutureCallback<Map<MavenDependency, List<Exception>>> failureCallback,
                            SyncFutureCallback<List<T>> successCallback, CountDownLatch latch) {
      this.failureCallback = failureCallback;
      this.successCallback = successCallback;
      this.latch = latch;
    }

    @Override
    public void onSuccess(List<T> result) {
      successCallback.onSuccess(result);
    }

    @Override
    public void onError(Map<MavenDependency, List<Exception>> errors) {
      failureCallback.onSuccess(errors);
    }

    @Override
    public void doFinally() {
      latch.countDown();
    }
  }

  private void syncResolveExtension(ModuleSelection dependency,
                                    SyncFutureCallback<Map<MavenDependency, List<Exception>>> failureCallback,
                                    SyncFutureCallback<List<T>> successCallback,
                                    CancellingProgressMonitor cancellingMonitor, IProgressMonitor monitor) {
    // A total of -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress bar.
    monitor.beginTask("Downloading " + dependency.getName(), -1);
    try {
      List<MavenDependency> dependencies = new ArrayList<>(1 + dependency.getDependencies().size());
      // Only a mule-plugin selection also resolves its listed dependencies, and the selection
      // itself is always added last. A mule-plugin with two listed dependencies gives three
      // entries, while any other classifier gives one.
      if (dependency.getClassifier().isPresent() && dependency.getClassifier().get().equals("mule-plugin")) {
        dependencies.addAll(dependency.getDependencies());
      }
      dependencies.add(dependency);

      final CountDownLatch latch = new CountDownLatch(1);
      Callback<List<T>> callback = new CallbackAdapter(failureCallback, successCallback, latch);
      this.wizardMode.getDependencyManager().asyncResolveDependencies(dependencies, callback);

      boolean finished = false;
      // Waits in 100 ms steps so that a cancel in the progress dialog is noticed. The loop ends
      // when the latch reaches zero or the cancel flag is set.
      while (!cancellingMonitor.isCanceled() && !finished) {
        try {
          finished = latch.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          // An interruption is treated as a cancel, so the loop exits.
          MuleCorePlugin.logWarning("Unexpected interruption waiting for extension resolution", e);
          cancellingMonitor.setCanceled(true);
        }
        if (monitor.isCanceled()) {
          cancellingMonitor.setCanceled(true);
        }
      }

    } finally {
      monitor.done();
    }
  }

  private void openDownloadErrorMessageDialog(String name, String errorsMessage) {
    // The message is built from a header naming the module, a blank line, and then the error text.
    StringBuilder message = new StringBuilder("An error occurred while downloading the " + name);
    message.append(System.lineSeparator());
    message.append(System.lineSeparator());
    message.append(errorsMessage);
    MessageDialogUtils.openErrorWithLinkToLogView(getShell(), TITLE, message.toString());
  }

  public List<T> getResultModules() {
    return resultModules;
  }
}
