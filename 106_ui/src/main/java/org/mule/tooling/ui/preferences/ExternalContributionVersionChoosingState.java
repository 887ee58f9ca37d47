/*
 * Pairs each user option for choosing among compatible versions of one extension with a display
 * label and a decision strategy. The option is stored in a preference store under its constant
 * name and read back by fromPreference. A missing value falls back to CHOOSE. PROMPT carries no
 * strategy, so getDecisionStrategy returns null for it and callers must handle that case.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.HighestVersionDecisionStrategy;
import org.mule.tooling.core.module.LowestVersionDecisionStrategy;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;

/**
 * Indicates which strategy to use when multiple versions of the same extension are compatible with a project.
 */
public enum ExternalContributionVersionChoosingState {
    /**
     * The raw-type casts let these strategies pass as the generic parameter type of the
     * constructor through an unchecked conversion.
     */
    NEWEST("Use newest", (MultipleCompatibleContributionsDecisionStrategy) new HighestVersionDecisionStrategy()),
    OLDEST("Use oldest", (MultipleCompatibleContributionsDecisionStrategy) new LowestVersionDecisionStrategy()),
    CHOOSE("Choose manually", new ChooseFromListDecisionStrategy()),
    PROMPT("Prompt", null);

    private String label;
    private MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy;

    private ExternalContributionVersionChoosingState(String label, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        this.label = label;
        this.decisionStrategy = decisionStrategy;
    }

    /**
     * The constant name is what fromPreference later turns back into a value with valueOf.
     */
    public String preferenceValue() {
        return name();
    }

    public static ExternalContributionVersionChoosingState fromPreference(IPreferenceStore store, String key) {
        String propValue = store.getString(key);
        // A null or empty stored value defaults to CHOOSE. Any other string that is not an exact
        // constant name, such as "newest" in lower case, makes valueOf throw
        // IllegalArgumentException.
        if (propValue == null || propValue.isEmpty()) {
            return CHOOSE;
        }
        return ExternalContributionVersionChoosingState.valueOf(propValue);
    }

    public String label() {
        return this.label;
    }

    public MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> getDecisionStrategy() {
        return decisionStrategy;
    }
}
