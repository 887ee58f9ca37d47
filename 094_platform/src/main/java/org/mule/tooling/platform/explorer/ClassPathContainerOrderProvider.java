/*
 * Ranks JDT classpath container nodes in the explorer at generic order 500, between library
 * containers (400) and folders (700), unless a supplied exception predicate matches first.
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.mule.tooling.utils.Pair;

public class ClassPathContainerOrderProvider extends ExplorerElementOrderProvider {

  /**
   * Exceptions are tried in list order before the generic rank.
   */
  public ClassPathContainerOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public ClassPathContainerOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    return element instanceof ClassPathContainer;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.CLASSPATH_CONTAINER_INDEX;
  }

}
