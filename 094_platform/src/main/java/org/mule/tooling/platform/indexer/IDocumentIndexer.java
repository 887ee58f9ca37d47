/*
 * Pluggable indexer: handles decides whether a document applies, and index returns its keys.
 */
package org.mule.tooling.platform.indexer;

import java.util.List;

public interface IDocumentIndexer {
    List<DocumentIndexKey> index(DocumentContent content);
    boolean handles(DocumentContent content);
}
