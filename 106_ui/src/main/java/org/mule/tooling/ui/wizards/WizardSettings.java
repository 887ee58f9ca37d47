/*
 * Keeps a short history of recent values for a wizard in the project-scoped preferences node named
 * by settingsFileName. Each value is stored under the current time in milliseconds as its key,
 * after any earlier entry with the same value is removed. The node is then cut to a maximum count
 * and flushed. getSavedSettings lists the values by key in reverse case-insensitive order, and
 * getDefaultSettings picks the last of that list or falls back to a path under the user's home
 * directory.
 */
package org.mule.tooling.ui.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Handles the settings of a wizard
 * 
 */
public class WizardSettings {

  protected String settingsFileName;
  private IScopeContext projectScope;
  private IMuleProject muleProject;

  /**
   * The project must not be null here, because the project scope is built from it at once.
   */
  protected WizardSettings(IMuleProject muleProject, String settingsFileName) {
    this.muleProject = muleProject;
    projectScope = new ProjectScope(muleProject.getProject());
    this.settingsFileName = settingsFileName;
  }

  public static WizardSettings createProjectScope(IMuleProject muleProject, String settingsFileName) {
    return new WizardSettings(muleProject, settingsFileName);
  }

  public void saveSettings(String valueToBeSaved) {
    // Keeps at most five entries.
    saveSettings(valueToBeSaved, 5);
  }

  public void saveSettings(String valueToBeSaved, int maxCount) {
    if (muleProject != null) {
      Preferences projectNode = projectScope.getNode(settingsFileName);
      if (projectNode != null) {
        removeElement(projectNode, valueToBeSaved);
        projectNode.put(Long.toString(Calendar.getInstance().getTimeInMillis()), valueToBeSaved);
      }
      try {
        // Keys are sorted in reverse case-insensitive order and removed from the start of that
        // order until no more than maxCount remain. Example: with maxCount 5 and six keys, only
        // keys[0] is removed.
        String[] keys = projectNode.keys();
        int keysCount = keys.length;
        Arrays.sort(keys, Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));
        int i = 0;
        while (keysCount > maxCount) {
          projectNode.remove(keys[i++]);
          keysCount--;
        }
        projectNode.flush();
      } catch (BackingStoreException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Removes only the first key whose value equals the given value and reports whether one was
   * found; the project or domain name is the fallback value passed to get.
   */
  protected boolean removeElement(Preferences projectNode, String valueToBeSaved) {
    try {
      String[] keys = projectNode.keys();
      for (String key : keys) {
        String element = projectNode.get(key, getName(muleProject));
        if (element.equals(valueToBeSaved)) {
          projectNode.remove(key);
          return true;
        }
      }
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns the last entry in getSavedSettings order. With no history it returns the user home
   * directory joined with the project or domain name, for example "<home>/app" for a project named
   * app, and with no project an empty string.
   */
  public String getDefaultSettings() {
    Object[] paths = getSavedSettings();
    if (muleProject != null) {
      if (paths.length >= 1) {
        return paths[paths.length - 1].toString();
      } else {
        String name = getName(muleProject);
        String filePath = System.getProperty("user.home") + System.getProperty("file.separator") + name;
        return filePath;
      }
    }
    return "";
  }

  /**
   * A domain project is named by its domain name, any other project by its project name.
   */
  private String getName(IMuleProject muleProject) {
    return MuleProjectKind.DOMAIN.classifies(muleProject)
    	? ((IMuleDomainProject)MuleProjectKind.DOMAIN.adapt(muleProject)).getDomainName() 
    	: muleProject.getName();
  }

  /**
   * Returns an empty array when there is no project; if reading the keys fails, the trace is
   * printed and the list stays empty.
   */
  public String[] getSavedSettings() {
    if (muleProject != null) {
      Preferences projectNode = projectScope.getNode(settingsFileName);
      ArrayList<String> list = new ArrayList<String>();

      if (projectNode != null) {

        try {
          String[] keys = projectNode.keys();
          Arrays.sort(keys, Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER));

          for (String key : keys) {
            list.add(projectNode.get(key, getName(muleProject)));
          }
        } catch (BackingStoreException e) {
          e.printStackTrace();
        }
      }
      return (String[]) list.toArray(new String[list.size()]);
    } else {
      String[] savedSettings = new String[0];
      return savedSettings;
    }
  }

  protected IScopeContext getProjectScope() {
    return projectScope;
  }

  protected IMuleProject getMuleProject() {
    return muleProject;
  }

}
