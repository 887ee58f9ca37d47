/*
 * Loads project lifecycle actions from the org.mule.tooling.core.postImportActions extension point
 * and hands them out ordered by start level. One lazily created instance holds the list. The first
 * getPostImportActions call reads the registry, wraps each created action with its level, sorts
 * the wrappers and caches them. Later calls only copy the cached actions out.
 */
package org.mule.tooling.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.packageManager.PostImportActionContribution;

/**
 * Encapsulates the retrieval of ProjectLifecycleActions contributed through the
 * "postImportActions" extension point.
 */
public class ProjectLifecycleContributionManager {

    private static final String ATTRIBUTE_START_LEVEL = "startLevel";
    private static final int DEFAULT_START_LEVEL = 10;
    private static ProjectLifecycleContributionManager instance;
    /**
     * Stays null until the first getPostImportActions call; once filled it is not reloaded, so
     * extensions added later are not seen.
     */
    private ArrayList<PostImportActionContribution> postImportActionContributions;

    private class PostImportActionContributionComparator implements Comparator<PostImportActionContribution> {

        @Override
        public int compare(PostImportActionContribution o1, PostImportActionContribution o2) {
            // Ascending order, so lower start levels come first; comparing Integer objects avoids
            // the overflow that subtracting levels could produce.
            return Integer.valueOf(o1.getLevel()).compareTo(Integer.valueOf(o2.getLevel()));
        }
    }

    /**
     * To prevent an outside object from instantiating this class
     */
    private ProjectLifecycleContributionManager() {
    }

    /**
     * Singleton retrieval
     */
    public static ProjectLifecycleContributionManager getInstance() {
        // Created on first request and kept for the life of the class.
        if (instance == null) {
            instance = new ProjectLifecycleContributionManager();
        }
        return instance;
    }

    private void initializePostImportActionContributions() {
        postImportActionContributions = new ArrayList<PostImportActionContribution>();
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "org.mule.tooling.core.postImportActions");
        for (IConfigurationElement configurationElement : configurationElements) {
            try {
                // A ClassCastException from a class that is not a ProjectLifecycleAction, or a
                // NumberFormatException from a non-numeric startLevel, is not caught below and
                // leaves this method.
                ProjectLifecycleAction postImportAction = (ProjectLifecycleAction) configurationElement.createExecutableExtension("class");
                String startLevel = configurationElement.getAttribute(ATTRIBUTE_START_LEVEL);
                PostImportActionContribution contribution = new PostImportActionContribution();
                if (startLevel != null) {
                    contribution.setLevel(Integer.valueOf(startLevel));
                } else {
                    // With no startLevel attribute the level is 10, so contributions at 5, unset
                    // and 20 end up ordered 5, 10, 20.
                    contribution.setLevel(DEFAULT_START_LEVEL);
                }
                contribution.setProjectLifecycleAction(postImportAction);
                postImportActionContributions.add(contribution);
            } catch (CoreException e) {
                // A contribution whose class cannot be created is logged and skipped, and the rest
                // still load.
                MuleCorePlugin.logError("Error instantiating post-initialize-actions", e);
                e.printStackTrace();
            }
        }
        // Collections.sort is stable, so contributions with equal levels keep the order the
        // registry returned.
        Collections.sort(postImportActionContributions, new PostImportActionContributionComparator());
    }

    public List<ProjectLifecycleAction> getPostImportActions() {
        if (postImportActionContributions == null) {
            initializePostImportActionContributions();
        }
        // A new list on each call, so callers can change it without touching the cached
        // contributions.
        List<ProjectLifecycleAction> postImportActions = new ArrayList<ProjectLifecycleAction>();
        for (PostImportActionContribution actionContribution : postImportActionContributions) {
            postImportActions.add(actionContribution.getProjectLifecycleAction());
        }
        return postImportActions;
    }

}
