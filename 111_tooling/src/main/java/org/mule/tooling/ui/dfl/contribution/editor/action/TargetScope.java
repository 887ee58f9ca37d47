/*
 * Lists the three places a transformation can write to, each with a display label (also returned
 * by toString), an id and a category string; fromCategory maps a category back to its constant.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

public enum TargetScope {
  PAYLOAD("Payload", "set-payload", "payload"), ATTRIBUTES("Attributes", "set-attributes", "attributes"), VARIABLES("Variable",
      "set-variable", "vars");

  private String label;
  private String id;
  private String category;

  private TargetScope(String label, String id, String category) {
    this.label = label;
    this.id = id;
    this.category = category;
  }

  public String getLabel() {
    return label;
  }

  public String getId() {
    return id;
  }

  public String getCategory() {
    return category;
  }

  @Override
  public String toString() {
    return getLabel();
  }

  /**
   * Matching is exact and case-sensitive, for example "vars" gives VARIABLES; null or an unmatched
   * category gives PAYLOAD, never null.
   */
  public static TargetScope fromCategory(String category) {
    if (category != null) {
      for (TargetScope target : TargetScope.values()) {
        if (category.equals(target.getCategory())) {
          return target;
        }
      }
    }
    return PAYLOAD;
  }
}
