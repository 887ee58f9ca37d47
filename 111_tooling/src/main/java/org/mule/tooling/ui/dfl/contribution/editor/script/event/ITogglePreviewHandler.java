/*
 * Functional, no-argument handler contract keyed by ON_CLICK_PREVIEW.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface ITogglePreviewHandler extends IEventHandler {

    void onClickPreview();

}
