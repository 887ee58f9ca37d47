/*
 * Marker type with no members; JavaRecursionField instances are pushed onto a SafeRecursion as
 * this type.
 */
package org.mule.tooling.dfl.ui.output;

public interface SafeRecursionField
{

}
