/*
 * Supplies the add and modify actions for Maven dependency requirements and runs them by opening
 * the dependency wizard dialog. run first refuses to continue while the project's pom.xml is not
 * well formed. It then picks a starting dependency through getInitialDependency, opening the
 * dialog in edit mode when one is found and in add mode otherwise. It returns the wizard's
 * dependency only when the dialog closes with OK.
 */
package org.mule.tooling.maven.ui.dependency;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.dependencymanagement.BaseRequirementManager;
import org.mule.tooling.core.dependencymanagement.RequirementDependencyManager.Action;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.Requirement;

public class MavenRequirementManager extends BaseRequirementManager {

  private static final String ADD_ACTION_ID = "ADD_MAVEN_DEPENDENCY";
  private static final String ADD_ACTION_LABEL = "Add Maven dependency";
  private static final String MODIFY_ACTION_ID = "MODIFY_MAVEN_DEPENDENCY";
  private static final String MODIFY_ACTION_LABEL = "Modify Maven dependency";

  public MavenRequirementManager() {
    super(ADD_ACTION_ID, ADD_ACTION_LABEL, MODIFY_ACTION_ID, MODIFY_ACTION_LABEL);
  }

  @Override
  public boolean applies(Action action, IMuleProject muleProject, Requirement requirement) {
    // Offered for every action, project and requirement; the pom check happens later, in run.
    return true;
  }

  @Override
  public Optional<MavenDependency> run(Action action, Shell activeShell, IMuleProject muleProject, IMessageFlowNode node,
      Requirement requirement, Optional<String> data) {
    if (!MavenMuleProjectDecorator.decorate(muleProject).isPomWellFormed()) {
      MessageDialog.openWarning(activeShell, getLabel(action),
                                MessageFormat
                                    .format("The pom.xml file for project {0} is currently invalid. Fix the existing problems and try again.",
                                            muleProject.getName()));
      // An empty result tells the caller that nothing was added or changed.
      return Optional.empty();
    } else {
      Optional<MavenDependency> initialDependency = getInitialDependency(action, muleProject, requirement, data);
      AddMavenDependencyWizard addDependencyWizard = AddMavenDependencyWizard.forSharedDependency(muleProject);
      // A present initial dependency selects the three-argument constructor, which makes the
      // dialog show its remove button; an empty one opens a plain add dialog.
      int result = initialDependency.map(dep -> new MavenDependencyWizardDialog(activeShell, addDependencyWizard, dep))
          .orElseGet(() -> new MavenDependencyWizardDialog(activeShell, addDependencyWizard))
          .open();
      // Any other return code, such as a cancel, yields empty.
      return (result == Window.OK
          ? Optional.of(addDependencyWizard.getDependency())
          : Optional.empty());
    }
  }

  private Optional<MavenDependency> getInitialDependency(Action action, IMuleProject muleProject, Requirement requirement,
                                                         Optional<String> data) {
    Optional<MavenDependency> initialDependency;
    // For ADD the starting point is a suggestion derived from the requirement; every other action
    // reads it from the data string.
    if (Action.ADD.equals(action)) {
      initialDependency = getSuggestedDependency(muleProject, requirement);
    } else {
      // Both maps run only when data is present; if parsing or the project lookup returns null,
      // Optional.map turns it into empty, so the dialog falls back to add mode.
      initialDependency = data.map(d -> getDependencyFromData(d)).map(dep -> findDependencyInProject(muleProject, dep));
    }
    return initialDependency;
  }

}
