// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

/** How an element's metadata is obtained: fixed in the editor (STATIC) or asked of its configuration (DYNAMIC). */
public enum MetaDataBehaviour {
  STATIC, DYNAMIC
}
