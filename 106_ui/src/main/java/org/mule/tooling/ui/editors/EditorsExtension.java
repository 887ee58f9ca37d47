package org.mule.tooling.ui.editors;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

/**
 * Extension point for contributing editors. An implementation specifies the editor's id, label,
 * context description and an optional priority.
 */
@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.editors" )
public class EditorsExtension {
	
	/**
	 * Read on the first call and cached for the life of the class; it is never re-read. The null
	 * check is not synchronized.
	 */
	private static List<EditorsExtension> extensions;

	/**
	 * Returns a list of all of the registered extensions for this extensionPoint
	 */
	public static List<EditorsExtension> getEditorsExtensions() {
		if (extensions == null) {
			extensions = IExtensionPointReader.create(EditorsExtension.class).readAll();
		}
		return extensions;
	}
	
	@ExtensionAttribute()
	private String editorId;
	
	@ExtensionAttribute()
	private String label;
	/**
	 * Optional attribute; it stays 10 when a contribution does not set it.
	 */
	@ExtensionAttribute(optional = true)
	private int priority = 10;
	
	@ExtensionAttribute()
	private String contextDescription;
	
	public String getEditorId() {
		return editorId;
	}
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getContextDescription() {
		return contextDescription;
	}
	public void setContextDescription(String contextDescription) {
		this.contextDescription = contextDescription;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

}
