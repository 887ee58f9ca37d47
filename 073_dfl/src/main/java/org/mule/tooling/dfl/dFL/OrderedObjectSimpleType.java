package org.mule.tooling.dfl.dFL;

/**
 * Node OrderedObjectSimpleType of the DFL model.
 */
public interface OrderedObjectSimpleType extends ObjectSimpleType
{
}
