/*
 * Ranks workspace files at generic order 800, after folders (700) and before package fragments
 * (900), unless an exception predicate supplied to the constructor matches first.
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.utils.Pair;

public class FileOrderProvider extends ExplorerElementOrderProvider {

  public FileOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public FileOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    return element instanceof IFile;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.FILE_INDEX;
  }

}
