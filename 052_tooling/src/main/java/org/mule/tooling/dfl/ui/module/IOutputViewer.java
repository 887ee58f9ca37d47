/*
 * Contract for a preview pane: build its control under a parent, then push result strings into it.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.gef.Disposable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IOutputViewer extends Disposable {

    public Control createControl(Composite parent);

    public void updateInput(String input);

}
