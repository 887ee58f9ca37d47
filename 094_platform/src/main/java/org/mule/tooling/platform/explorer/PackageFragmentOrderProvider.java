/*
 * Ranks Java package fragments at generic order 900, the highest built-in rank, so they sort after
 * files, folders and containers unless an exception predicate matches first.
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.core.IPackageFragment;
import org.mule.tooling.utils.Pair;

public class PackageFragmentOrderProvider extends ExplorerElementOrderProvider {

  public PackageFragmentOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public PackageFragmentOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    return element instanceof IPackageFragment;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.PACKAGE_FRAGMENT_INDEX;
  }

}
