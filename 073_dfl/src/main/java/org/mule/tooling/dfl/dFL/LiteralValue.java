/*
 * Marker subtype of Expression grouping literal values; declares no members.
 */
package org.mule.tooling.dfl.dFL;

public interface LiteralValue extends Expression
{
}
