/*
 * Base for explorer rank providers. A subclass says which elements it claims and gives a fixed
 * generic rank, and getOrder lets caller-supplied predicate/rank pairs override that rank per
 * element. Lower ranks sort earlier in ExplorerComparator.
 */
package org.mule.tooling.platform.explorer;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import org.mule.tooling.utils.Pair;

public abstract class ExplorerElementOrderProvider {

  /**
   * Only the relative size of these ranks matters: roots first, then libraries, classpath
   * containers, folders and files, with package fragments last.
   */
  public static final int PACKAGE_FRAGMENT_ROOT_INDEX = 50;

  public static final int PACKAGE_FRAGMENT_INDEX =  900;
  public static final int LIBRARY_CONTAINER_INDEX = 400;
  public static final int FOLDER_INDEX = 700;
  public static final int FILE_INDEX = 800;
  public static final int CLASSPATH_CONTAINER_INDEX = 500;
  private List<Pair<Predicate<Object>, Integer>> predicateExceptions = new LinkedList<>();

  public ExplorerElementOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    this.predicateExceptions = predicateException;
  }

  /**
   * Leaves the exception list empty, so getOrder always returns the generic rank.
   */
  public ExplorerElementOrderProvider() {

  }

  public abstract boolean handler(Object element);

  protected abstract int getGenericOrder();

  public int getOrder(Object element) {
    // the first matching exception overrides the generic order
    for (Pair<Predicate<Object>, Integer> predicate : predicateExceptions) {
      boolean test = predicate.getLeft().test(element);
      if (test) {
        return predicate.getRight();
      }
    }
    return getGenericOrder();

  }


}
