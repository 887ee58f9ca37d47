// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

/** The exchange pattern an endpoint uses by default. */
public enum MessageExchangePattern {
  ONE_WAY, REQUEST_RESPONSE
}
