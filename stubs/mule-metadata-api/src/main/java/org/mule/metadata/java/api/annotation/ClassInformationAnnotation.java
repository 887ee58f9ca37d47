// Stand-in for outside code: org.mule.metadata.java.api.annotation.ClassInformationAnnotation, with the members its callers use.
package org.mule.metadata.java.api.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** The Java class a type was built from. */
public class ClassInformationAnnotation implements TypeAnnotation {

  private final String classname;
  private final boolean isAbstract;

  public ClassInformationAnnotation(String classname, boolean isAbstract) {
    this.classname = classname;
    this.isAbstract = isAbstract;
  }

  public String getClassname() {
    return classname;
  }

  public boolean isAbstract() {
    return isAbstract;
  }

  /** Whether the class is a {@code java.util.Map} (false when the class cannot be loaded here). */
  public boolean isMap() {
    try {
      return java.util.Map.class.isAssignableFrom(Class.forName(classname, false, getClass().getClassLoader()));
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }
}
