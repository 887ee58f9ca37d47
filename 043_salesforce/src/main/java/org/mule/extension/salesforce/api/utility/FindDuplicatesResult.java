/*
 * Extends AbstractResult with a list of DuplicateResult entries. Equality and hashing combine the
 * inherited state with that list.
 */
package org.mule.extension.salesforce.api.utility;

import java.util.List;
import java.util.Objects;

import org.mule.extension.salesforce.api.AbstractResult;

public class FindDuplicatesResult extends AbstractResult {

  private static final long serialVersionUID = 3487128983955747759L;

  private List<DuplicateResult> duplicateResults;

  public List<DuplicateResult> getDuplicateResults() {
    return duplicateResults;
  }

  public void setDuplicateResults(List<DuplicateResult> duplicateResults) {
    this.duplicateResults = duplicateResults;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    // The superclass check runs first so inherited fields also take part. hashCode mirrors this by
    // passing super.hashCode into Objects.hash.
    if (!super.equals(o))
      return false;
    FindDuplicatesResult that = (FindDuplicatesResult) o;
    return Objects.equals(duplicateResults, that.duplicateResults);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), duplicateResults);
  }

}
