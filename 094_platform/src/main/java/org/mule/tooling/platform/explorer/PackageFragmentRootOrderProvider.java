/*
 * Ranks package fragment roots, such as source folders and jars, at generic order 50, the lowest
 * built-in rank, so they sort first unless an exception predicate matches.
 */
package org.mule.tooling.platform.explorer;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.utils.Pair;

public class PackageFragmentRootOrderProvider extends ExplorerElementOrderProvider {

  public PackageFragmentRootOrderProvider(List<Pair<Predicate<Object>, Integer>> predicateException) {
    super(predicateException);
  }

  public PackageFragmentRootOrderProvider() {}

  @Override
  public boolean handler(Object element) {
    return element instanceof IPackageFragmentRoot;
  }

  @Override
  public int getGenericOrder() {
    return ExplorerElementOrderProvider.PACKAGE_FRAGMENT_ROOT_INDEX;
  }

}
