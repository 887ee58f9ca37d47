/*
 * A two-part metadata key made of an Apex class name and one of its method names. The Mule
 * annotations show each part as a parameter and order them class first, method second, both on
 * screen and in the key. equals and hashCode compare both parts null-safely.
 */
package org.mule.extension.salesforce.api;

import java.util.Objects;

import org.mule.runtime.extension.api.annotation.metadata.MetadataKeyPart;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Metadata key of the ApexRest operation: the Apex class and the method of it to call.
 */
public class ApexRestMetadataKey {

  @Parameter
  @DisplayName("Apex class name")
  @Placement(order = 1)
  @MetadataKeyPart(order = 1)
  private String className;

  @Parameter
  @DisplayName("Apex class method name")
  @Placement(order = 2)
  @MetadataKeyPart(order = 2)
  private String methodName;

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getMethodName() {
    return methodName;
  }

  public void setMethodName(String methodName) {
    this.methodName = methodName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so an ApexSoapMetadataKey holding the same two names is not
    // equal to this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ApexRestMetadataKey that = (ApexRestMetadataKey) o;
    return Objects.equals(className, that.className) && Objects.equals(methodName, that.methodName);
  }

  @Override
  public int hashCode() {
    // Consistent with equals, and either part may be null.
    return Objects.hash(className, methodName);
  }

  @Override
  public String toString() {
    // For example, class "Acct" with method "find" gives "Acct||find". A part that is null prints
    // as "null".
    return className + "||" + methodName;
  }
}
