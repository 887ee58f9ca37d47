/*
 * Shows a dependency's current version as the column text, and adds a blue dot image and a tooltip
 * naming the newer version when DependencyUtils reports a latest version that differs from the
 * current one.
 */
package org.mule.tooling.ui.properties;

import java.util.Optional;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;

public class DependencyVersionLabelProvider extends ColumnLabelProvider {

  @Override
  public Image getImage(Object element) {
    if (element instanceof IDependency && getNewerVersion((IDependency) element).isPresent()) {
      return MuleImages.IMG_BLUE_DOT;
    }
    return super.getImage(element);
  }

  @Override
  public String getText(Object element) {
    if (element instanceof IDependency) {
      return ((IDependency) element).getVersion();
    }
    return super.getText(element);
  }

  @Override
  public String getToolTipText(Object element) {
    Optional<String> newVersion = getNewerVersion((IDependency) element);
    if (newVersion.isPresent()) {
      return "There is a newer version: " + newVersion.get();
    } else {
      return super.getToolTipText(element);
    }
  }

  private static Optional<String> getNewerVersion(IDependency dep) {
    String newerVersion = DependencyUtils.getLatestVersion(dep);
    // Any difference between the two version strings counts as newer; no ordering of the versions
    // is checked here.
    if (!newerVersion.equals(dep.getVersion())) {
      return Optional.of(newerVersion);
    }
    return Optional.empty();
  }
}
