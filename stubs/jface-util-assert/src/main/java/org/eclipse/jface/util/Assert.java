// Stand-in for outside code: org.eclipse.jface.util.Assert, which the served JFace no longer holds, with the members
// that GEF 3.2.100 (the only Draw2d/GEF build served) calls. A fragment of org.eclipse.gef, so that GEF's class loader
// finds it after JFace; each check hands on to org.eclipse.core.runtime.Assert, which throws as the old one did.
package org.eclipse.jface.util;

public final class Assert {

  private Assert() {
  }

  public static void isNotNull(Object object) {
    org.eclipse.core.runtime.Assert.isNotNull(object);
  }

  public static void isNotNull(Object object, String message) {
    org.eclipse.core.runtime.Assert.isNotNull(object, message);
  }

  public static boolean isTrue(boolean expression) {
    return org.eclipse.core.runtime.Assert.isTrue(expression);
  }

  public static boolean isTrue(boolean expression, String message) {
    return org.eclipse.core.runtime.Assert.isTrue(expression, message);
  }
}
