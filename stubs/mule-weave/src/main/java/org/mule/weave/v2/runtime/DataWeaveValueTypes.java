// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveValueTypes (the Scala object), with the members its callers use.
package org.mule.weave.v2.runtime;

/** The kinds of a value. */
public class DataWeaveValueTypes {

  public static int String() {
    return 1;
  }

  public static int Number() {
    return 2;
  }

  public static int Boolean() {
    return 3;
  }

  public static int Null() {
    return 4;
  }

  public static int Object() {
    return 5;
  }

  public static int Array() {
    return 6;
  }
}
