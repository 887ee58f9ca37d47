// Stand-in for outside code: org.mule.weave.v2.editor.WeaveToolingTypeHelper, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.ts.WeaveType;

/** Type compatibility, by name: {@code Any} takes every type, other types take their own. */
public class WeaveToolingTypeHelper {

  public static boolean canBeSubstituted(WeaveType expected, WeaveType actual) {
    return canBeAssigned(expected, actual);
  }

  public static boolean canBeAssigned(WeaveType expected, WeaveType actual) {
    return "Any".equals(expected.name()) || expected.toString(false, true).equals(actual.toString(false, true));
  }
}
