package org.mule.alsp.dummies;

/**
 * Stands for an API editor; tests mock it.
 */
public abstract class DummyEditor implements org.eclipse.ui.texteditor.ITextEditor {
}
