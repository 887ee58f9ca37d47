/*
 * Appends JVM system-property arguments to a Mule launch command line when the launch runs in
 * debug mode, combining launch-configuration attributes with debugger preferences. Each argument
 * is written as " -Dname=value" into the caller's StringBuffer. The configuration reads run inside
 * SilentRunner.run, so a failure partway through leaves only the arguments appended before it.
 */
package org.mule.tooling.ui.contribution.debugger.preferences;

import java.util.concurrent.Callable;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.runtime.launch.IMuleLaunchArgumentsProvider;
import org.mule.tooling.ui.contribution.debugger.Activator;
import org.mule.tooling.utils.SilentRunner;

public class DebuggerVMArgumentsProvider implements IMuleLaunchArgumentsProvider {

  /**
   * 1024 * 1024 = 1048576 bytes per megabyte.
   */
  private static final int BYTES_IN_MB = 1024 * 1024;

  @Override
  public void appendArguments(StringBuffer sb, ILaunch iLaunch) {
    // Run and other modes leave the buffer untouched.
    if (!"debug".equals(iLaunch.getLaunchMode())) {
      return;
    }

    // Debugging is always switched on for a debug launch, and the timeout flag comes from
    // preferences.
    sb.append(createArgument("mule.debug.enable", true));
    sb.append(createArgument(DebuggerPreferences.MULE_TIMEOUT_DISABLE, DebuggerPreferences.isMuleTimeoutDisabled()));

    SilentRunner.run(new Callable<Void>() {

      @Override
      public Void call() throws Exception {
        // Missing attributes fall back to port 6666, no suspend, a 2 MB stream limit and a
        // collection limit of 100.
        int port = iLaunch.getLaunchConfiguration().getAttribute("remote-debug-port", 6666);
        sb.append(createArgument("mule.debug.port", port));

        boolean suspend = iLaunch.getLaunchConfiguration().getAttribute("remote-debug-suspend", false);
        sb.append(createArgument("mule.debug.suspend", suspend));

        // For 2 MB the limit becomes 2 * 1048576 = 2097152 bytes, while -1 passes through
        // unchanged and turns the limit off; the long cast keeps large values such as 4096 MB from
        // overflowing int.
        int maxConsumptionStreamSizeInMB = iLaunch.getLaunchConfiguration().getAttribute("remote-debug-max-stream-size", 2);
        // disable limit
        long maxConsumptionStreamSizeInBytes =
            maxConsumptionStreamSizeInMB != -1 ? (long) maxConsumptionStreamSizeInMB * BYTES_IN_MB : maxConsumptionStreamSizeInMB;
        sb.append(createArgument("mule.debug.max.consume.stream.size", maxConsumptionStreamSizeInBytes));

        int maxPayloadCollectionSize =
            iLaunch.getLaunchConfiguration().getAttribute("mule.debug.payload.max.collection.size", 100);
        // The attribute name differs from the property it feeds, mule.debug.max_length.
        sb.append(createArgument("mule.debug.max_length", maxPayloadCollectionSize));

        // hide inaccessible fields preferences
        IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
        // Preferences are read at launch time, so page changes apply to the next debug launch.
        boolean hideInaccessibleFields = preferences.getBoolean(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS);
        sb.append(createArgument(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS, hideInaccessibleFields));

        boolean hideInaccessibleFieldsOrigin = preferences.getBoolean(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS_ORIGIN);
        sb.append(createArgument(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS_ORIGIN, hideInaccessibleFieldsOrigin));

        boolean acceptOnlyAssignableTypes = preferences.getBoolean(DebuggerPreferences.ACCEPT_ONLY_ASSIGNABLE_TYPES);
        sb.append(createArgument(DebuggerPreferences.ACCEPT_ONLY_ASSIGNABLE_TYPES, acceptOnlyAssignableTypes));

        return null;
      }
    }, null);
  }

  /**
   * For example ("mule.debug.port", 6666) yields " -Dmule.debug.port=6666"; the leading space
   * separates it from the previous argument.
   */
  private String createArgument(String property, Object value) {
    return " -D" + property + "=" + value;
  }
}
