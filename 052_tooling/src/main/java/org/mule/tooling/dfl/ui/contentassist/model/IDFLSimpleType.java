/*
 * Marker subtype of IDFLType that adds no members of its own.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

public interface IDFLSimpleType extends IDFLType {
}
