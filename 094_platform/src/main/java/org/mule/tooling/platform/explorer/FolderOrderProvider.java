/*
 * Ranks workspace folders at generic order 700, so they sort before files (800) but after
 * classpath containers (500), unless a constructor-supplied exception predicate matches first.
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFolder;
import org.mule.tooling.utils.Pair;

public class FolderOrderProvider extends ExplorerElementOrderProvider {

  public FolderOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public FolderOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    return element instanceof IFolder;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.FOLDER_INDEX;
  }

}
