// Stand-in for outside code: org.mule.sdk.api.meta.JavaVersion (extension SDK / runtime API), members called here only.
package org.mule.sdk.api.meta;

public enum JavaVersion {
  JAVA_8, JAVA_11, JAVA_17
}

