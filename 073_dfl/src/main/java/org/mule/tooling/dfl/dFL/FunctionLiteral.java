/*
 * Marker type joining atomic function literals with the parameter-list function form; adds no
 * members.
 */
package org.mule.tooling.dfl.dFL;

public interface FunctionLiteral extends AtomicFunctionLiteral, FunctionWithParameters
{
}
