package org.mule.tooling.ui.modules.core.widgets.editors.dynamic;

/**
 * Utility class that can be used to discern between attribute names or elements that contain editors that use the same
 * Dynamic Editor.
 */
public class DynamicEditorUtils {

	public static final String SELECTED_EDITOR_ID = "auxiliary;org.mule.tooling.dynamic.selected_editor";

	/**
	 * e.g. "x" gives "auxiliary;org.mule.tooling.dynamic.selected_editor_x".
	 */
	public static String getId(String name) {
		return SELECTED_EDITOR_ID + "_" + name;
	}

}
