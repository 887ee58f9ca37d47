/*
 * Search keyword text carrying a mutable top-hit flag and an integer weight.
 */
package org.mule.tooling.model.module;

public class Keyword {

  private boolean isTopHit;
  private String keyword;
  private int weight;

  /**
   * The weight starts at zero and the top-hit flag starts false.
   */
  public Keyword(String keyword) {
    this.keyword = keyword;
  }

  public String getKeyword() {
    return keyword;
  }

  public boolean isTopHit() {
    return isTopHit;
  }

  public void setTopHit(boolean isTopHit) {
    this.isTopHit = isTopHit;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  /**
   * Equality compares only the keyword text, ignoring the weight and the top-hit flag; null or
   * non-Keyword arguments yield false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Keyword) {
      if (((Keyword) obj).getKeyword().equals(keyword)) {
        return true;
      }
    }
    return false;
  }
}
