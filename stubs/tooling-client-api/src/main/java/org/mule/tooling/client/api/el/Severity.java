// Stand-in for outside code: org.mule.tooling.client.api.el.Severity, with the members its callers use.
package org.mule.tooling.client.api.el;

/** How bad a validation message is. */
public enum Severity {
  WARNING, ERROR
}
