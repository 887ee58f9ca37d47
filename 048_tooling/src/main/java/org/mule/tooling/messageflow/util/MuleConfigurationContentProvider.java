/*
 * Supplies a tree viewer with a flat list of a project's Mule configurations. The viewer input
 * must be an IMuleProject, and its configurations cache provides every resource-backed
 * configuration except those listed as external. No element has children or a parent, so the tree
 * shows a single level.
 */
package org.mule.tooling.messageflow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MuleConfigurationContentProvider implements ITreeContentProvider {

  @Override
  public void dispose() {}

  @Override
  public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}

  @Override
  public Object[] getChildren(Object arg0) {
    return null;
  }

  @Override
  public Object[] getElements(Object arg0) {
    // Any other input type fails here with a ClassCastException.
    IMuleProject muleProject = (IMuleProject) arg0;
    IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
    Map<IFile, MuleConfiguration> resourceToConfigMap = configurationsCache.getResourceToConfigMap();
    List<MuleConfiguration> externalConfigurations = configurationsCache.getExternalConfigurations();
    List<MuleConfiguration> configurations = new ArrayList<>();

    for (MuleConfiguration muleConfiguration : resourceToConfigMap.values()) {
      // Exclusion relies on the external list's equals-based contains; result order follows the
      // map's value iteration.
      if (!externalConfigurations.contains(muleConfiguration)) {
        configurations.add(muleConfiguration);
      }
    }
    
    return configurations.toArray(new MuleConfiguration[0]);
  }

  @Override
  public Object getParent(Object arg0) {
    return null;
  }

  @Override
  public boolean hasChildren(Object arg0) {
    return false;
  }

}
