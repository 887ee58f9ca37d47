package org.mule.tooling.ui.widgets.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * An action its owner disposes when the tool bar or menu that shows it goes away: dispose lets go of the listeners
 * registered on it.
 */
public class DisposableAction extends Action {

    public DisposableAction() {
        super();
    }

    public DisposableAction(String text) {
        super(text);
    }

    public DisposableAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    public DisposableAction(String text, int style) {
        super(text, style);
    }

    public void dispose() {
        clearListeners();
    }
}
