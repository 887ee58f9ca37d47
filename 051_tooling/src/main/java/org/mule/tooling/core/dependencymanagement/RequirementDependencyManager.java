package org.mule.tooling.core.dependencymanagement;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.requirement.ValidationResult;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

/**
 * Interface for resolution of Mule Extensions requirements.
 *
 */
public interface RequirementDependencyManager extends Comparable<RequirementDependencyManager> {

    enum Action {
        ADD, MODIFY
    }

    public static final String OPTIONAL_DEPENDENCY_MESSAGE = "Optional dependency";

    /**
     * Returns the label of the menu action to execute this manager.
     * 
     * @param action the given action.
     */
    String getLabel(Action action);

    /**
     * Returns the id of the action.
     * 
     * @param action the given action.
     */
    String getActionId(Action action);

    /**
     * Allows to check if the current dependency manager supports adding or removing the current requirement for the given action.
     *
     * @param action the given action.
     * @param muleProject the Mule project.
     * @param requirement the requirement.
     */
    boolean applies(Action action, IMuleProject muleProject, Requirement requirement);

    /**
     * Adds or removes the selected Mule Extensions requirement, using the information provided by the user.
     *
     * @param action the given action.
     * @param activeShell the shell.
     * @param muleProject the Mule project.
     * @param node the message flow node.
     * @param requirement the requirement.
     * @param data the optional data provided by the user.
     */
    Optional<MavenDependency> run(Action action, Shell activeShell, IMuleProject muleProject, IMessageFlowNode node,
        Requirement requirement, Optional<String> data);

    /**
     * Sets the priority of the manager.
     *
     * @param priority the priority to set
     */
    void setPriority(int priority);

    /**
     * @return the priority of the current manager.
     */
    int getPriority();

    /**
     * Builds a result with code 0. Files under the local Maven repository are reported by GAV;
     * anything else is reported by its file name, so "/opt/libs/driver.jar" becomes "driver.jar".
     */
    static ValidationResult buildSuccessResult(IMuleProject muleProject, String filePath) {
        // Files from the local Maven repository are described by their GAV, other files by their name

        String data;
        File file = new File(filePath);
        // The repository test is a plain string prefix check on the given path. A file that does
        // not exist always falls through to its name.
        if (file.exists() && filePath.startsWith(MavenCore.getM2repoPath())) {
            data = MavenUtils.getGAV(MavenUtils.getDependencyFromPath(file));
        } else {
            data = new File(filePath).getName();
        }

        return new ValidationResult(0, data);
    }

    static ValidationResult buildUnsuccessfulResult(Requirement requirement) {
        // Required requirements give code 4 with the empty-location label and the error message.
        // Optional ones give code 1 with OPTIONAL_DEPENDENCY_MESSAGE.
        if (requirement.isRequired()) {
            return new ValidationResult(4, requirement.getEmptyLocationLabel(), requirement.getErrorMesssage());
        }

        return new ValidationResult(1, OPTIONAL_DEPENDENCY_MESSAGE);
    }

    /**
     * Stores available implementations of {@link RequirementDependencyManager}.
     */
    @ExtensionPoint(extensionPointId = "org.mule.tooling.core.requirement")
    public static class RequirementDependencyManagerExtension {

        private static class Singleton {

            /**
             * Initialized once, on the first getAll call, through holder-class loading. All
             * callers share the same list.
             */
            private static final List<RequirementDependencyManager> instances = loadManagers();

            private static List<RequirementDependencyManager> loadManagers() {
                // Each manager is wrapped in AnalyticsTrackingManagerDecorator after getManager
                // has already set its priority.
                return IExtensionPointReader.create(RequirementDependencyManagerExtension.class).readAll().stream()
                        .map(e -> new AnalyticsTrackingManagerDecorator(e.getManager())).collect(Collectors.toList());
            }
        }

        public static List<RequirementDependencyManager> getAll() {
            return Singleton.instances;
        }

        @ExtensionAttribute(optional = true)
        private int priority = 0;

        @ExtensionAttribute
        private RequirementDependencyManager manager;

        /**
         * Pushes this extension's priority into the manager on every call; it is 0 when the
         * attribute is absent.
         */
        public RequirementDependencyManager getManager() {
            manager.setPriority(priority);
            return manager;
        }

        public void setManager(RequirementDependencyManager manager) {
            this.manager = manager;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

    }

}
