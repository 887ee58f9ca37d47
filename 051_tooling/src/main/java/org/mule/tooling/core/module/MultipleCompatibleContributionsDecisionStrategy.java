package org.mule.tooling.core.module;

import java.util.List;

/**
 * Picks one of several contributions compatible with a runtime (e.g. the highest version); its id keys the caches
 * of what it picked.
 */
public interface MultipleCompatibleContributionsDecisionStrategy<T> {

  T decide(List<T> possibilities);

  String getId();
}
