/*
 * Stores per-project deployment values in the preferences node named by SETTINGS_FILE_NAME under
 * the inherited project scope. A user name and password sit under fixed keys, and saved domains
 * sit under every other key. One shared instance is created lazily. While no project is set, each
 * reader returns empty values and each writer does nothing.
 */
package org.mule.tooling.ion.wizards;

import java.util.ArrayList;
import java.util.Arrays;

import org.mule.tooling.ui.wizards.WizardSettings;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class IonWizardSettings extends WizardSettings {

  private static final String USER_KEY = "USER";
  private static final String PASS_KEY = "PASS";

  private static IonWizardSettings instance;

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static IonWizardSettings getInstance() {
    if (instance == null) {
      instance = new IonWizardSettings();
    }
    return instance;
  }

  public String[] getSavedDomains() {
    if (muleProject != null) {

      final Preferences projectNode = projectScope.getNode(SETTINGS_FILE_NAME);
      ArrayList<String> list = new ArrayList<String>();
      if (projectNode != null) {
        try {
          String[] keys = projectNode.keys();
          // Keys are sorted case-insensitively, so domains come back in key order; for example,
          // keys b, A and USER yield the value of A, then the value of b.
          Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
          for (String key : keys) {
            if (!key.equals(USER_KEY) && !key.equals(PASS_KEY)) {
              // Each remaining key's value is returned, falling back to the project name if the
              // value is absent.
              list.add(projectNode.get(key, muleProject.getName()));
            }
          }
        } catch (BackingStoreException e) {
          e.printStackTrace();
        }
      }

      return list.toArray(new String[list.size()]);
    } else {
      return new String[] {};
    }
  }

  private String getValueForKey(String key) {
    if (muleProject != null) {
      final Preferences projectNode = projectScope.getNode(SETTINGS_FILE_NAME);
      if (projectNode != null) {
        // An absent key yields an empty string.
        return projectNode.get(key, "");
      }
    }
    return "";
  }

  public String getSavedUser() {
    return getValueForKey(USER_KEY);
  }

  public String getSavedPass() {
    return getValueForKey(PASS_KEY);
  }

  private void saveKeyValue(String key, String value) {
    if (muleProject != null) {
      final Preferences projectNode = projectScope.getNode(SETTINGS_FILE_NAME);
      if (projectNode != null) {
        // flush writes the change to the backing store at once, and a failure is only printed.
        projectNode.put(key, value);
      }
      try {
        projectNode.flush();
      } catch (BackingStoreException e) {
        e.printStackTrace();
      }
    }
  }

  public void saveUser(String user) {
    saveKeyValue(USER_KEY, user);
  }

  public void savePassword(String password) {
    saveKeyValue(PASS_KEY, password);
  }

  public static WizardSettings getWizardSettings() {
    return getInstance();
  }

}
