// Stand-in for outside code: org.mule.runtime.api.meta.Category (extension SDK / runtime API), members called here only.
package org.mule.runtime.api.meta;

public enum Category {
  COMMUNITY, SELECT, PREMIUM, CERTIFIED
}

