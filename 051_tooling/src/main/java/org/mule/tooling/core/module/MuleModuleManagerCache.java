/*
 * Stores one value for each pair of a version string and a decision strategy's id, so results
 * computed for the same version and strategy can be reused. Only getId identifies a strategy here,
 * so two strategy instances with equal ids read and overwrite the same entries.
 */
package org.mule.tooling.core.module;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.core.utils.Tuple;

/** 
 * Provides a cache representation for any type, where the cache key is the pair (version and strategy id). 
 */
public class MuleModuleManagerCache<T> {
    
    private Map<Tuple<String, String>, T> versionAndStrategyToNodeDefListMap = new HashMap<Tuple<String, String>, T>();

    public void clear() {
        versionAndStrategyToNodeDefListMap.clear();
    }

    /**
     * Returns null both for a missing key and for a stored null value; containsKey tells these
     * apart.
     */
    public T get(String versionToCheck, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        return versionAndStrategyToNodeDefListMap.get(new Tuple<String, String>(versionToCheck, decisionStrategy.getId()));
    }

    public void put(String versionToCheck, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy, T value) {
        versionAndStrategyToNodeDefListMap.put(new Tuple<String, String>(versionToCheck, decisionStrategy.getId()), value);
    }

    public boolean containsKey(String versionToCheck, MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy) {
        return versionAndStrategyToNodeDefListMap.containsKey(new Tuple<String, String>(versionToCheck, decisionStrategy.getId()));
    }
}
