package org.mule.tooling.dfl.dFL;

/**
 * Namespaced selector variant adding no members to SelectorWithNameSpace.
 */
public interface StringSelector extends SelectorWithNameSpace
{
}
