package org.mule.tooling.exchange.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The Exchange settings the core and the dependency views read. They are kept by the Exchange preference page
 * of the templates repository plug-in (org.mule.tooling.templatesrepo: keys "url", "url.override",
 * "show.deprecated.asset", "include.snapshots"), whose initializer sets the defaults below.
 */
public final class ExchangePreferences {

  /** Preference node of the Exchange settings. */
  public static final String NODE = "org.mule.tooling.templatesrepo";
  public static final String URL_ID = "url";
  public static final String OVERRIDE_URL = "url.override";
  public static final String SHOW_DEPRECATED_ASSETS = "show.deprecated.asset";
  public static final String INCLUDE_SNAPSHOTS = "include.snapshots";
  /** Deprecated assets are left out of the search results unless the user asks for them. */
  public static final boolean DEPRECATED_PROPERTY_ASSETS_DEFAULT = false;
  /** Snapshot (development) versions of API specs are left out unless the user asks for them. */
  public static final boolean INCLUDE_API_SNAPSHOTS_DEFAULT = false;

  private ExchangePreferences() {
  }

  /** The node the user's values are written to. */
  public static IEclipsePreferences getExchangePreferences() {
    return InstanceScope.INSTANCE.getNode(NODE);
  }

  /** Whether Exchange queries ask for snapshot versions too: the user's value, else the default scope's. */
  public static boolean includeSnapshots() {
    return Platform.getPreferencesService().getBoolean(NODE, INCLUDE_SNAPSHOTS, INCLUDE_API_SNAPSHOTS_DEFAULT, null);
  }

  /** Id of the Exchange preference page of the templates repository plug-in. */
  public static final String PREFERENCE_PAGE_ID = "org.mule.tooling.templatesrepo.preferences.ExchangePreferences";

  public static void openPreferencePage(Shell shell) {
    PreferencesUtil.createPreferenceDialogOn(shell, PREFERENCE_PAGE_ID, new String[] {PREFERENCE_PAGE_ID}, null).open();
  }
}
