/*
 * Namespaced selector variant adding no members to SelectorWithNameSpace.
 */
package org.mule.tooling.dfl.dFL;

public interface KeywordSelector extends SelectorWithNameSpace
{
}
