/*
 * Single text field editor whose text widget height comes from a preference holding a line count.
 * It reuses StringFieldEditor and only adjusts the layout after the control is built.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.CustomControlHelper;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class ContentFieldEditor extends StringFieldEditor {

	public ContentFieldEditor(AttributesPropertyPage parentPage, CustomControlHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
		super(parentPage.getContext(),helper, groupComposite, null);
	}

    @Override
    protected Control  internalCreateControl(org.eclipse.swt.widgets.Composite parent) {
        Control cParent = super.internalCreateControl(parent);
        // Converts one line fewer than the preference into pixels for this widget's font. A
        // preference of 5 gives the height of 4 lines.
        int height = WidgetUtils.getLinesHeightInPixels(getTextWidget(), getEditorsLineHeight() - 1);
        // Fills horizontally and takes extra width but not extra height. The width hint of -1
        // (SWT.DEFAULT) leaves the width computed.
        GridDataFactory.fillDefaults().grab(true, false).hint(-1, height).applyTo(getTextWidget());
        return cParent;
    }

    private int getEditorsLineHeight() {
        IPreferenceStore prefStore = ModulesActivator.getDefault().getPreferenceStore();
        // IPreferenceStore.getInt yields 0 when the key has no value or default.
        return prefStore.getInt("text.field.editor.lines.height");
    }
	
}
