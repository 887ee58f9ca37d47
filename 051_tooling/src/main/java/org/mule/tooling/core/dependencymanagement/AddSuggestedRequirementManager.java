/*
 * Offers and carries out adding a requirement's suggested Maven dependency to a Mule project.
 * applies is true only for the ADD action, and only when the base class finds a suggestion that
 * the project's dependency list does not already match by the key MavenUtils.getGA builds. run
 * recomputes that suggestion and asks the user to confirm. It then resolves the artifact inside a
 * cancelable progress dialog and adds it to the project model from the success callback. The
 * suggestion is returned whenever the user confirmed, even if resolution then failed or was
 * interrupted.
 */
package org.mule.tooling.core.dependencymanagement;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Optional;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.Requirement;

public class AddSuggestedRequirementManager extends BaseRequirementManager {

  private static final String ADD_ACTION_ID = "ADD_RECOMMENDED";
  private static final String ADD_ACTION_LABEL = "Add recommended libraries";

  public AddSuggestedRequirementManager() {
    // The MODIFY id and label are empty because applies never accepts that action.
    super(ADD_ACTION_ID, ADD_ACTION_LABEL, "", "");
  }

  @Override
  public boolean applies(final Action action, final IMuleProject muleProject, final Requirement requirement) {
    final Optional<MavenDependency> suggestedDependency = getSuggestedDependency(muleProject, requirement);
    // An absent suggestion, such as for a native library or a jar with no suggested coordinates,
    // gives false whatever the action.
    return suggestedDependency.map(suggestedDep -> Action.ADD.equals(action)
        && !containsSuggestedDependencies(muleProject, requirement, suggestedDep))
        .orElse(false);
  }

  private boolean containsSuggestedDependencies(IMuleProject muleProject, Requirement requirement,
                                                MavenDependency suggestedDep) {
    // Both sides are reduced to the same getGA key, so the check ignores any field that key leaves
    // out.
    final String suggestedDepGA = MavenUtils.getGA(suggestedDep);
    return muleProject.getMuleProjectModel().getDependencies().stream()
        .anyMatch(dep -> MavenUtils.getGA(dep).equals(suggestedDepGA));
  }

  @Override
  public Optional<MavenDependency> run(final Action action, final Shell activeShell, final IMuleProject muleProject,
                                       final IMessageFlowNode node, final Requirement requirement, final Optional<String> data) {
    // The caller must only reach here for a requirement where a suggestion exists, as applies
    // checks; otherwise this throws IllegalStateException.
    final MavenDependency suggestedDependency = getSuggestedDependency(muleProject, requirement)
        .orElseThrow(() -> new IllegalStateException());
    final boolean confirm = promptForUserConfirmation(action, activeShell, suggestedDependency);
    if (confirm) {
      final ProgressMonitorDialog progressDialog = createProgressDialog(action, activeShell, muleProject, suggestedDependency);
      try {
        // The dialog forks the work off the UI thread and lets the user cancel; failures from the
        // lambda come back as the two caught exceptions and are only logged.
        progressDialog.run(true, true, monitor -> {

          if (Action.ADD.equals(action)) {
            // The project model changes only in the success callback, so a resolution error leaves
            // the dependencies untouched and is reported through onErrorLog.
            ArtifactResolvingRunnerFactory.syncInstance().runResolvingDependencies(muleProject, Arrays.asList(suggestedDependency), DependenciesCallback.builder()
                .onSuccess(dependencies -> muleProject.getMuleProjectModel().addMavenDependency(suggestedDependency)).onErrorLog()
                .build(), monitor);
          }
        });
      } catch (InvocationTargetException | InterruptedException e) {
        MuleCorePlugin.logError("There was a problem adding recommended library " + suggestedDependency, e);
      }
    }
    return confirm ? Optional.of(suggestedDependency) : Optional.empty();
  }

  /**
   * Title example: artifactId foo and project demo give "Adding foo to demo"; any action other
   * than ADD gets the removal wording.
   */
  protected ProgressMonitorDialog createProgressDialog(final Action action, final Shell activeShell,
                                                       final IMuleProject muleProject, final MavenDependency suggestedDependency) {
    return new ProgressMonitorDialog(activeShell) {

      @Override
      protected void configureShell(Shell shell) {
        super.configureShell(shell);
        final String titleFormat = Action.ADD.equals(action) ? "Adding {0} to {1}" : "Removing {0} from {1}";
        shell.setText(MessageFormat.format(titleFormat, suggestedDependency.getArtifactId(), muleProject.getName()));
      }

    };
  }
}
