package org.mule.tooling.dfl.dFL;

/**
 * Node StarImportedElement of the DFL model.
 */
public interface StarImportedElement extends ImportedElement
{
}
