/*
 * Modes a MultiWay editor can offer; their names are joined with "|" into its modes string.
 */
package org.mule.tooling.internal.extension.api.parameter;

public enum MultiWayMode {
  REF, GLOBAL, INLINE, BEAN
}
