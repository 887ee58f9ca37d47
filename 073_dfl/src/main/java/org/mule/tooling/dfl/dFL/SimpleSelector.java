/*
 * Selector variant without a namespace, adding no members to Selector.
 */
package org.mule.tooling.dfl.dFL;

public interface SimpleSelector extends Selector
{
}
