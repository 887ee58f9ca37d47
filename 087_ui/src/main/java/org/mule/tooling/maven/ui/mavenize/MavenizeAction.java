package org.mule.tooling.maven.ui.mavenize;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IMavenModel;

/**
 * Defines a contract for an action that can be executed upon a project when
 * it is being mavenized.
 * <p>
 * Action instances can be built as extensions to be picked up by the
 * {@link MavenizeActionExtensionManager} as well as just regular instances that
 * simple actions might delegate to.
 */
public interface MavenizeAction {

    /**
     * Whether the action applies to the given project or not.
     *
     * @param muleProject
     *            the project to be analyzed
     * @return whether the action applies to the given project or not.
     */
    boolean applies(IMuleProject muleProject);

    /**
     * Returns a description of the action for the given project and mavenizer
     * parameters.
     *
     * @param muleProject
     * @param mavenModel
     * @return a description of the action for the given project and mavenizer
     *         parameters.
     */
    String getDescription(IMuleProject muleProject, IMavenModel mavenModel);

    /**
     * Execute the action for the given project and mavenizer parameters.
     *
     * @param muleProject
     * @param mavenModel
     * @return whether execution was successful or not.
     */
    boolean execute(IMuleProject muleProject, IMavenModel mavenModel);
}
