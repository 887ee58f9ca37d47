/*
 * Classifiers form a parent chain, and accepts is true when the argument is this classifier or any
 * of its ancestors.
 */
package org.mule.tooling.platform.indexer;

import java.util.Optional;

public interface IIndexClassifier {
    Optional<IIndexClassifier> getParent();

    String getName();

    default Boolean accepts(IIndexClassifier other) {
        return this == other ||  getParent().map( p-> p.accepts(other)).orElse(false);
    }
}
