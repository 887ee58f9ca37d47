/*
 * Storage-to-URI mapper for Java package roots that adds exclusions to the parent's checks. A root
 * the parent would handle is still refused when it lies inside a known Mule server, the Eclipse
 * configuration area or the install location.
 */
package org.mule.tooling.dfl.ui;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.xtext.ui.resource.Storage2UriMapperJavaImpl;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class DFLStorage2UriMapperJavaImpl extends Storage2UriMapperJavaImpl {

  private Path configPath;
  private Path installPath;

  public DFLStorage2UriMapperJavaImpl() {
    // Both locations are resolved once, at construction, from their URLs' file parts, and compared
    // as path prefixes in shouldHandle.
    configPath = new File(Platform.getConfigurationLocation().getURL().getFile()).toPath();
    installPath = new File(Platform.getInstallLocation().getURL().getFile()).toPath();
  }

  @Override
  public boolean shouldHandle(IPackageFragmentRoot root) {
    // The extra checks only narrow the result: a root the parent rejects is never handled.
    if (super.shouldHandle(root)) {
      IPath path = root.getPath();

      // Example: a jar under a registered server's directory is found here and refused, even
      // though the parent would accept it.
      Optional<IServerDefinition> containingServer =
          MuleCorePlugin.getServerManager().getContainingServer(path.toOSString());

      // Roots inside a known server, the configuration area or the install location are not handled.
      if (containingServer.isPresent()) {
        return false;
      }

      // Path.startsWith compares whole name elements, so a sibling folder whose name merely begins
      // with the same text is not treated as inside.
      if (path.toFile().toPath().startsWith(configPath)) {
        return false;
      }

      if (path.toFile().toPath().startsWith(installPath)) {
        return false;
      }
      return true;
    }
    return false;
  }
}
