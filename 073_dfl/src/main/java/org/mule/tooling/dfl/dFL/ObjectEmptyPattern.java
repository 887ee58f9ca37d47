package org.mule.tooling.dfl.dFL;

/**
 * Node ObjectEmptyPattern of the DFL model.
 */
public interface ObjectEmptyPattern extends DeconstructPattern
{
}
