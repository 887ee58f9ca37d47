/*
 * Sorts explorer tree elements by the rank that a subclass-supplied list of order providers gives
 * them. Lower ranks come first, and elements no provider claims keep Integer.MAX_VALUE and sort
 * last.
 */
package org.mule.tooling.platform.explorer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class ExplorerComparator implements Comparator<Object> {

  private List<ExplorerElementOrderProvider> defaultOrderProviders = new ArrayList<>();

  protected abstract List<ExplorerElementOrderProvider> getOrderProviders();

  public ExplorerComparator() {
    // The provider list is taken once, at construction.
    defaultOrderProviders = getOrderProviders();
  }

  @Override
  public int compare(Object e1, Object e2) {
    Integer e1Order = Integer.MAX_VALUE;
    Integer e2Order = Integer.MAX_VALUE;
    for (ExplorerElementOrderProvider orderProvider : defaultOrderProviders) {
      // There is no break, so when several providers claim an element, the last one in the list
      // sets its rank.
      if (orderProvider.handler(e1)) {
        e1Order = orderProvider.getOrder(e1);
      }
    }
    for (ExplorerElementOrderProvider orderProvider : defaultOrderProviders) {
      if (orderProvider.handler(e2)) {
        e2Order = orderProvider.getOrder(e2);
      }
    }
    // Example: an IFolder (700) against an IFile (800) gives a negative result, so the folder
    // sorts first.
    return e1Order.compareTo(e2Order);
  }


}
