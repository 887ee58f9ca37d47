/*
 * Picks one contribution from several compatible ones by comparing their minimum versions with
 * VersionComparator.
 */
package org.mule.tooling.core.module;

import java.util.List;

import org.mule.tooling.core.utils.VersionComparator;

public class HighestVersionDecisionStrategy implements
		MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> {

	private final static String ID = "highest-version-decision-strategy";
	
	@Override
	public ExternalContributionMuleModule decide(List<ExternalContributionMuleModule> possibilities) {
		// The list must not be empty: element 0 is the starting pick, and get(0) throws on an
		// empty list.
		ExternalContributionMuleModule highestVersionMatch = possibilities.get(0);
		for(ExternalContributionMuleModule possibility: possibilities){
			// A null minimum version counts as "0". The pick changes only when compareVersionTo
			// returns a positive value for the candidate, so on a tie the earlier entry is kept.
			String minimumVersion = highestVersionMatch.getMinimumVersion() == null ? "0" : highestVersionMatch.getMinimumVersion();
			String possibilityMinimumVersion = possibility.getMinimumVersion() == null ? "0" : possibility.getMinimumVersion();
			if(VersionComparator.forVersion(possibilityMinimumVersion).compareVersionTo(minimumVersion) > 0){
				highestVersionMatch = possibility;
			}
		}
		return highestVersionMatch;
	}

	@Override
	public String getId() {
		return ID;
	}

}
