/*
 * Exposes a contained component type, and through withType gives an IDFLType for a different
 * component type.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

public interface IDFLComponentAware {

    IDFLType getType();

    IDFLType withType(IDFLType type);
}
