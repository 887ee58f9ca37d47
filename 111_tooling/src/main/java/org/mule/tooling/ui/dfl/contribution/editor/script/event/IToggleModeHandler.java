/*
 * Handler callback that ToggleModeEvent invokes on dispatch, passing the ToogleActionType it was
 * built with.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleActionType;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IToggleModeHandler extends IEventHandler{
	public void onModeChanged(ToogleActionType checked);
}
