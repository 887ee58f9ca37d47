package org.mule.alsp.dummies;

/**
 * Stands for a workspace file; tests mock it.
 */
public abstract class DummyFile implements org.eclipse.core.resources.IFile {
}
