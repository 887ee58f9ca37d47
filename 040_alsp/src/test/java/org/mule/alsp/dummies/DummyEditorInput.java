package org.mule.alsp.dummies;

/**
 * Stands for the input of an editor on a file; tests mock it.
 */
public abstract class DummyEditorInput implements org.eclipse.ui.IPathEditorInput {
}
