/*
 * Lets a contributor supply the field editors that a preference page creates on the given parent
 * composite.
 */
package org.mule.tooling.ui.widgets.preferences;

import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings({ "rawtypes", "unchecked" })
public interface IPreferencePageFieldProvider {

	public List<? extends FieldEditor> getFields(Composite fieldEditorParent);

}
