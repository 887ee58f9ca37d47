package org.mule.tooling.platform.indexer;

/**
 * One entry an indexer finds in a document: its classifier and the indexed value. The manager matches keys by
 * identity, so every key an indexer returns is a new entry.
 */
public class DocumentIndexKey {

  private final IIndexClassifier classifier;
  private final String value;

  public DocumentIndexKey(IIndexClassifier classifier, String value) {
    this.classifier = classifier;
    this.value = value;
  }

  public IIndexClassifier getClassifier() {
    return classifier;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return classifier.getName() + ":" + value;
  }
}
