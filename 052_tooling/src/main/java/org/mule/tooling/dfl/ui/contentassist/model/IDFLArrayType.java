/*
 * Describes an array type whose element type is read and replaced through IDFLComponentAware, and
 * reports whether its length is unbounded.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

public interface IDFLArrayType extends IDFLType, IDFLComponentAware {

    boolean isUnbounded();

}
