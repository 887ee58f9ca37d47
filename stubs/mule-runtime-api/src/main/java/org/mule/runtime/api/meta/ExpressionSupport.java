// Stand-in for outside code: org.mule.runtime.api.meta.ExpressionSupport (extension SDK / runtime API), members called here only.
package org.mule.runtime.api.meta;

public enum ExpressionSupport {
  SUPPORTED, NOT_SUPPORTED, REQUIRED
}

