/*
 * Registers the factory defaults for the tooling client preferences in the plugin's preference
 * store, which the preference page reads and edits under the same keys. Values the user has saved
 * take precedence over these defaults.
 */
package org.mule.tooling.client.ui.preferences;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.utils.ToolingVMHelper;

public class ToolingClientPreferencesInitializer extends AbstractPreferenceInitializer {

  public void initializeDefaultPreferences() {
    IPreferenceStore store = Activator.getInstance().getPreferenceStore();
    // Both network timeouts default to three minutes stored in milliseconds, so 3 minutes becomes
    // 180000, which the page's integer editors can still read.
    store.setDefault(ToolingClientPreferencesPage.CONNECTION_TIMEOUT, TimeUnit.MINUTES.toMillis(3));
    store.setDefault(ToolingClientPreferencesPage.READ_TIMEOUT, TimeUnit.MINUTES.toMillis(3));
    // The SECONDS-to-seconds conversion leaves the number unchanged: 90 stays 90. The startup
    // limit of 200 also becomes the upper bound of the page's startup-timeout editor.
    store.setDefault(ToolingClientPreferencesPage.STARTUP_TIMEOUT, TimeUnit.SECONDS.toSeconds(90));
    store.setDefault(ToolingClientPreferencesPage.MAX_STARTUP_TIMEOUT, TimeUnit.SECONDS.toSeconds(200));
    store.setDefault(ToolingClientPreferencesPage.MAX_RETRIES, 3);
    store.setDefault(ToolingClientPreferencesPage.INIT_MEMORY, 512);
    store.setDefault(ToolingClientPreferencesPage.MAX_ENTRIES_IN_MEMORY_IN_UNITS, 300);
    store.setDefault(ToolingClientPreferencesPage.OFF_HEAP_MB, 100);
    store.setDefault(ToolingClientPreferencesPage.DISK_MB, 200);

    final Optional<IVMInstall> toolingDefaultVMInstall = new ToolingVMHelper().getToolingDefaultVMInstall();
    // The default JVM id comes from the tooling VM lookup when one is found, otherwise from an
    // empty string; the page's JVM combo uses the same key.
    store.setDefault("toolingClient.jvm", toolingDefaultVMInstall.isPresent() ? toolingDefaultVMInstall.get().getId() : "");

    // The default must equal one of the combo values the page offers, so the flow-reference
    // setting starts selected on "Warning".
    store.setDefault(ToolingClientPreferencesPage.DYNAMIC_FLOW_REF, ToolingClientPreferencesPage.METADATA_PROPAGATION_WARNING);
  }
}
