/*
 * Chooses a contribution by first preferring one whose extension, as derived by CoreUtils, is in a
 * given list of extensions, and otherwise hands the whole list to a fallback strategy, which is
 * lowest version by default. The createFrom factories take that list from a project's declared
 * extensions. The id combines the extension list with the fallback's id, so anything keyed by
 * strategy id keeps results apart for each extension set and fallback.
 */
package org.mule.tooling.core.module;

import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.MuleExtension;

public class MappingDecisionStrategy implements MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> {

    /**
     * Shared fallback used by the one-argument constructor and by createFrom when no strategy is
     * given.
     */
    private static final MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> DEFAULT = new LowestVersionDecisionStrategy();
    private static final String ID = "mapping-decision-strategy";
    private MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultDecisionStrategy;
    private final List<MuleExtension> extensions;

    public MappingDecisionStrategy(List<MuleExtension> extensions, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultStrategy) {
        this.extensions = extensions;
        this.defaultDecisionStrategy = defaultStrategy;

    }

    public MappingDecisionStrategy(List<MuleExtension> extensions) {
        this(extensions, DEFAULT);
    }

    @Override
    public ExternalContributionMuleModule decide(List<ExternalContributionMuleModule> possibilities) {
        // Returns the first possibility, in list order, whose extension is contained in the list;
        // the match depends on MuleExtension equality.
        for (ExternalContributionMuleModule possibility : possibilities) {
            final MuleExtension possibilityAsExtension = CoreUtils.getMuleExtensionFromModule(possibility);
            if (getExtensions().contains(possibilityAsExtension)) {
                return possibility;
            }
        }
        // With no match, including an empty list, the fallback decides; the default fallback
        // throws on an empty list.
        return defaultDecisionStrategy.decide(possibilities);
    }

    @Override
    public String getId() {
        // Built from the list's string form and the fallback's id, so two instances with equally
        // printed lists and the same fallback id share one id.
        return ID + "-" + getExtensions() + "-" + defaultDecisionStrategy.getId();
    }

    public static MappingDecisionStrategy createFrom(IMuleProject muleProject) {
        return new MappingDecisionStrategy(muleProject.getDeclaredExtensions(), DEFAULT);
    }

    public static MappingDecisionStrategy createFrom(IMuleProject muleProject, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> defaultStrategy) {
        return new MappingDecisionStrategy(muleProject.getDeclaredExtensions(), defaultStrategy);
    }

    public List<MuleExtension> getExtensions() {
        return extensions;
    }

}
