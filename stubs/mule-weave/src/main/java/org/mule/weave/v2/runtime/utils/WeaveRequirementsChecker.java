// Stand-in for outside code: org.mule.weave.v2.runtime.utils.WeaveRequirementsChecker, with the members its callers use.
package org.mule.weave.v2.runtime.utils;

import java.util.regex.Pattern;

/** Tells what a script needs to run: here, whether it calls Java (the {@code java!} module form). */
public class WeaveRequirementsChecker {

  private static final Pattern JAVA_CALL = Pattern.compile("\\bjava!");

  public boolean requiresJava(String script) {
    return script != null && JAVA_CALL.matcher(script).find();
  }
}
