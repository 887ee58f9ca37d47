package org.mule.tooling.ui.modules.core.widgets.api;

/**
 * Composable component. Interface used to provide behaviors to class.
 */
public interface IEditorComponent {

}
