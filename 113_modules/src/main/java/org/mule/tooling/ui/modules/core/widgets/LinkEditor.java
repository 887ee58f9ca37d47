/*
 * An editor that shows the attribute caption as a clickable link and holds no value. A click
 * passes this editor and its parent page to the ButtonAttributeHelper.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ButtonAttributeHelper;

public class LinkEditor extends AbstractFieldEditor {

	public LinkEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
	}
	
	@Override
	protected Control createControl(Composite parent) {
		// Zero margins keep the link flush with neighbouring editors. The wrapper spans three
		// columns, which requires the parent to use a GridLayout.
		GridLayout layout = new GridLayout(1, false);
		Composite owner=new Composite(parent, SWT.NONE);
		layout.marginWidth=0;
		layout.marginHeight=0;
		owner.setLayout(layout);
		GridData layoutData = GridDataFactory.fillDefaults().grab(false, false).span(3, 1).create();
		owner.setLayoutData(layoutData);
		Link link = new Link(owner, SWT.WRAP);
		// SWT Link makes only text inside an anchor tag clickable. The href value is not read by
		// the listener.
		link.setText("<a href=\"1\">" + attributeHelper.getCaption() + "</a>");
		link.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).span(1, 1).create());
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The helper must be a ButtonAttributeHelper, or each click throws
				// ClassCastException.
				ButtonAttributeHelper hl = (ButtonAttributeHelper) getHelper();
				hl.click(LinkEditor.this, getParentPage());
			}
		});

		return owner;
	}

	@Override
	public String getValue() {
		// Holds no value: getValue is always empty and setValue does nothing.
		return "";
	}

	@Override
	public void setValue(String value) {
	}
	
	@Override
	public void accept(IFieldEditorVisitor visitor) {
		visitor.visit(this);
	}
	
}
