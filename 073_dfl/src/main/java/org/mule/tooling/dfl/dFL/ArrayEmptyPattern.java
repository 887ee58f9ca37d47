/*
 * DeconstructPattern variant that adds no features beyond the inherited expression.
 */
package org.mule.tooling.dfl.dFL;

public interface ArrayEmptyPattern extends DeconstructPattern
{
} // ArrayEmptyPattern
