/*
 * Contract for a properties view hosted by a frame that builds it through create, passing a
 * toolbar manager and a title manager for the header, forwards onOpen, and calls doClose when
 * finished.
 */
package org.mule.tooling.properties.views;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IPropertiesViewDialog {

    void onOpen();

    Control create(Composite parent, ToolBarManager toolBarManager, ITitleManager titleManager);

    void doClose();

    interface OnPropertiesFinishedCallback<T extends IPropertiesViewDialog> {
        void onFinished(T dialog);
    }

    interface ITitleManager {
        void setTitle(String title);

        void setModified();

        void setUnModified();
    }
}
