// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.outline.impl.DefaultOutlineTreeProvider: the base of a
// language's outline (the stand-in has no outline view).
package org.eclipse.xtext.ui.editor.outline.impl;

public class DefaultOutlineTreeProvider {
}
