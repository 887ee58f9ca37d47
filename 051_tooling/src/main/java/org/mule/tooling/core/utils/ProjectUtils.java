/*
 * Keeps a project's experimental DataSense settings in a project-scoped preference store under the
 * qualifier "org.mule.tooling.core", and turns a workbench selection into its project. One key
 * holds the on/off flag and the other holds a comma-separated list of group:artifact pairs.
 * setExperimentalDataSensePrefs writes both keys. shouldResolveDataSenseWithDependencyResources
 * and getDependenciesForExperimentalDataSense read them back, and the latter matches each pair
 * against the project's external modules. Each method opens a new store for the project, so no
 * state is held between calls.
 */
package org.mule.tooling.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class ProjectUtils {

    public static final String RESOURCES_FOR_EXPERIMENTAL_DATASENSE = "experimental.datasense.resources.selected";
    public static final String USE_EXPERIMENTAL_DATASENSE = "experimental.datasense.enabled";

    private ProjectUtils() {}

    /**
     * Only the first element of a structured selection is looked at. An empty selection, a
     * non-structured selection or a first element of any other type gives an empty Optional.
     */
    public static Optional<IProject> getIProjectFromSelection(ISelection selection) {
        Optional<IProject> result = Optional.empty();

        if (selection instanceof IStructuredSelection) {
            Object firstElement = ((IStructuredSelection) selection).getFirstElement();
            // the selection may hold the Java project instead of the resource,
            // so both kinds are accepted
            if (firstElement instanceof IProject) {
                result = Optional.of((IProject) firstElement);
            } else if (firstElement instanceof IJavaProject) {
                result = Optional.of(((IJavaProject) firstElement).getProject());
            }
        }

        return result;
    }

    public static boolean shouldResolveDataSenseWithDependencyResources(IMuleProject muleProject) {
        IPreferenceStore preferenceStore = new ScopedPreferenceStore(new ProjectScope(muleProject.getProject()), "org.mule.tooling.core");
        // A key that was never set reads as false, which is the preference store's default for
        // booleans.
        return preferenceStore.getBoolean(USE_EXPERIMENTAL_DATASENSE);
    }

    public static List<ExternalContributionMuleModule> getDependenciesForExperimentalDataSense(IMuleProject muleProject) {
        IPreferenceStore preferenceStore = new ScopedPreferenceStore(new ProjectScope(muleProject.getProject()), "org.mule.tooling.core");
        String selectedResources = preferenceStore.getString(RESOURCES_FOR_EXPERIMENTAL_DATASENSE);
        // A key that was never saved reads as an empty string, so an unset selection and one saved
        // with no modules both give an empty list.
        if (selectedResources.isBlank()) {
            return Collections.emptyList();
        }
        List<ExternalContributionMuleModule> result = new ArrayList<>();
        // format is:
        // group:artifact,group2:artifact2...
        String[] resourcesAsArray = selectedResources.split(",");

        // Entries are matched in saved order, and the inner break takes at most one module per
        // entry. For "g1:a1,g2:a2", where only a module with g2:a2 exists, the result holds just
        // that module; entries with no matching module are dropped.
        for (int i = 0; i < resourcesAsArray.length; i++) {
            for (ExternalContributionMuleModule module : muleProject.getModuleManager().getExternalModules()) {
                MavenCoordinates moduleCoords = module.getCoordinates();
                String[] resourceGA = resourcesAsArray[i].split(":");
                if (moduleCoords.getGroupId().equals(resourceGA[0]) && moduleCoords.getArtifactId().equals(resourceGA[1])) {
                    result.add(module);
                    break;
                }
            }
        }
        return result;
    }

    public static void setExperimentalDataSensePrefs(IMuleProject muleProject, boolean useExperimentalDataSense, Object[] selectedModules) {
        IPreferenceStore preferenceStore = new ScopedPreferenceStore(new ProjectScope(muleProject.getProject()), "org.mule.tooling.core");
        StringBuilder valueToSave = new StringBuilder();
        // Builds the same format the reader parses: two modules give "g1:a1,g2:a2", and an empty
        // array saves an empty string. Every element must be an ExternalContributionMuleModule, or
        // the cast throws ClassCastException.
        for (int i = 0; i < selectedModules.length; i++) {
            if (i > 0) {
                valueToSave.append(",");
            }
            ExternalContributionMuleModule module = (ExternalContributionMuleModule) selectedModules[i];
            MavenCoordinates coords = module.getCoordinates();
            valueToSave.append(coords.getGroupId());
            valueToSave.append(":");
            valueToSave.append(coords.getArtifactId());
        }
        preferenceStore.setValue(USE_EXPERIMENTAL_DATASENSE, useExperimentalDataSense);
        preferenceStore.setValue(RESOURCES_FOR_EXPERIMENTAL_DATASENSE, valueToSave.toString());
    }
}
