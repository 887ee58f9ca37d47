/*
 * Functional check on a string-button field editor and its text control, returning a boolean
 * verdict.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.swt.widgets.Text;

@FunctionalInterface
public interface ValueChecker<T extends StringButtonFieldEditor> {

  boolean checkValue(T fileField, Text textControl);

}
