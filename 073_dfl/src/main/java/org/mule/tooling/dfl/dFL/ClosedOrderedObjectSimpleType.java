/*
 * ObjectSimpleType variant with no extra features, told apart from the others only by type.
 */
package org.mule.tooling.dfl.dFL;

public interface ClosedOrderedObjectSimpleType extends ObjectSimpleType
{
} // ClosedOrderedObjectSimpleType
