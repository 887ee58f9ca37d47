/*
 * Handles the MODIFY action by removing a Maven dependency from the Mule project model once the
 * user confirms. The dependency is parsed from the optional data string, and the result tells the
 * caller whether anything was removed.
 */
package org.mule.tooling.core.dependencymanagement;

import java.util.Optional;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.Requirement;

/**
 * Manager for removing dependencies.
 *
 */
public class RemoveDependencyRequirementManager extends BaseRequirementManager {

    private static final String MODIFY_ACTION_ID = "REMOVE_CONFIGURED";
    private static final String MODIFY_ACTION_LABEL = "Remove configured library";

    public RemoveDependencyRequirementManager() {
        super("", "", MODIFY_ACTION_ID, MODIFY_ACTION_LABEL);
    }

    @Override
    public boolean applies(Action action, IMuleProject muleProject, Requirement requirement) {
        // Applies to every MODIFY request, whatever the project or requirement, and never to ADD.
        return Action.MODIFY.equals(action);
    }

    @Override
    public Optional<MavenDependency> run(Action action, Shell activeShell,
        IMuleProject muleProject, IMessageFlowNode node, Requirement requirement,
        Optional<String> data) {
        // With empty data, flatMap skips the lambda, so there is no prompt and an empty result
        // comes back.
        return data.flatMap(d -> {
            MavenDependency dependency = getDependencyFromData(d);

            boolean userConfirmation = promptForUserConfirmation(action, activeShell, dependency);

            Optional<MavenDependency> actionedDependency = Optional.empty();

            // If the user declines, the model is left unchanged and the result is empty; a present
            // result means the dependency was removed.
            if (userConfirmation) {
                muleProject.getMuleProjectModel().removeMavenDependency(dependency);
                actionedDependency = Optional.of(dependency);
            }

            return actionedDependency;
        });
    }

}
