package org.mule.alsp.testapi.params;

import java.util.List;

/**
 * Class used to parametrize {@link org.mule.alsp.testapi.suggestions.ITestAPICallbacks}
 * to work with tests against suggestions end points
 *
 */
public class SuggestionTestParams extends TestParams {
    /**
     * Prefixes for which proposals will be added to the test file
     */
    private List<String> proposalItems;

    public List<String> getProposalItems() {
        return proposalItems;
    }

    /**
     * The given list is stored as it is, not copied, so later changes the caller makes to it show
     * up here.
     */
    public void setProposalItems(List<String> proposalItems) {
        this.proposalItems = proposalItems;
    }
}
