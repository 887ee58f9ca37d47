/*
 * Public mutable holder that pairs an id and element name with a field editor.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class NameEditorsStackContainer {
	
	public String id; 
	public String elName;
	public IFieldEditor editor;

}
