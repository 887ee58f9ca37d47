/*
 * Picks, from a list of compatible contributions, the one whose minimum version compares lowest,
 * and reports a fixed id.
 */
package org.mule.tooling.core.module;

import java.util.List;

import org.mule.tooling.core.utils.VersionComparator;

public class LowestVersionDecisionStrategy implements MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> {

  private static final String ID = "lowest-version-decision-strategy";

  @Override
  public ExternalContributionMuleModule decide(List<ExternalContributionMuleModule> possibilities) {
    // Starts from the first entry, so the list must be non-empty: get(0) throws on an empty list.
    ExternalContributionMuleModule lowestVersionMatch = possibilities.get(0);
    for (ExternalContributionMuleModule possibility : possibilities) {
      // A missing minimum version on either side is compared as "0".
      String minimumVersion = lowestVersionMatch.getMinimumVersion() == null ? "0" : lowestVersionMatch.getMinimumVersion();
      String possibilityMinimumVersion = possibility.getMinimumVersion() == null ? "0" : possibility.getMinimumVersion();
      // The strict comparison means that on a tie the earlier entry in the list is kept.
      if (VersionComparator.forVersion(possibilityMinimumVersion).compareVersionTo(minimumVersion) < 0) {
        lowestVersionMatch = possibility;
      }
    }
    return lowestVersionMatch;
  }

  @Override
  public String getId() {
    return ID;
  }

}
