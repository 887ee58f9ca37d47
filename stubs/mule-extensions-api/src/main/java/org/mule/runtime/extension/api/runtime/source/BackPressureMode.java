// Stand-in for outside code: org.mule.runtime.extension.api.runtime.source.BackPressureMode (extension SDK / runtime API), members called here only.
package org.mule.runtime.extension.api.runtime.source;

public enum BackPressureMode {
  WAIT, FAIL, DROP
}

