/*
 * Tests the order the explorer gives package fragment roots, worked out from each root's path
 * alone, since only the path is stubbed. Also checks that the provider's handler rejects a plain
 * string.
 */
package org.mule.tooling.messageflow.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.junit.jupiter.api.Test;

class PackageFragmentRootOrderProviderTest {

  private final PackageFragmentRootOrderProvider provider = new PackageFragmentRootOrderProvider();

  @Test
  void flowsRootComesFirstAndMappingsRootLast() {
    // Lower numbers come first: the mule root at 40, then java at 50, then mappings at 60.
    assertEquals(40, provider.getOrder(root("/app/src/main/mule")));
    assertEquals(50, provider.getOrder(root("/app/src/main/java")));
    assertEquals(60, provider.getOrder(root("/app/mappings")));
  }

  @Test
  void handlesPackageFragmentRootsOnly() {
    assertFalse(provider.handler("/app/mappings"));
  }

  private static IPackageFragmentRoot root(String path) {
    IPackageFragmentRoot root = mock(IPackageFragmentRoot.class);
    when(root.getPath()).thenReturn(new Path(path));
    return root;
  }
}
