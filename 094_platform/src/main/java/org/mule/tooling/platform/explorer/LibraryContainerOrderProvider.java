/*
 * Ranks JDT library container nodes at generic order 400, ahead of classpath containers (500) and
 * everything else except package fragment roots (50).
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.internal.ui.packageview.LibraryContainer;
import org.mule.tooling.utils.Pair;

public class LibraryContainerOrderProvider extends ExplorerElementOrderProvider {

  public LibraryContainerOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public LibraryContainerOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    // Only LibraryContainer instances are claimed; other elements are left to the remaining
    // providers.
    return element instanceof LibraryContainer;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.LIBRARY_CONTAINER_INDEX;
  }



}
