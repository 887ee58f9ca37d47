/*
 * Applies a layout mode again when the editor bus reports that the mode was toggled. The
 * constructor registers a handler for ON_TOOGLE_MODE, and the handler finds the first action whose
 * type equals the toggled type and calls its performChange. That changes the layout without
 * tracking analytics, saving the default mode, or firing the event again.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.mule.tooling.ui.dfl.contribution.editor.script.event.IToggleModeHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.splitter.Splitter;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ToogleSizeManager {

	private EventBus eventBus;
	private EventBusHelper helper;
	private ToogleControlAction[] toogleActions;
	private Splitter splitter;

	public ToogleSizeManager(EventBus eventBus, Splitter splitter, ToogleControlAction... toogleActions) {
		this.eventBus = eventBus;		
		this.splitter = splitter;
		this.toogleActions = toogleActions;
		this.helper = new EventBusHelper();
		addListeners();
	}

	private void addListeners() {
		helper.registerListener(eventBus, MessageTransformerEventTypes.ON_TOOGLE_MODE,
				new IToggleModeHandler() {
					@Override
					public void onModeChanged(ToogleActionType toogledType) {
						for (ToogleControlAction currentAction : toogleActions) {
							if (currentAction.getType().equals(toogledType)) {
								currentAction.performChange();
								// Stops at the first match, so if two actions share a type, only
								// the earlier one in the array is applied.
								break;
							}
						}
					}
				});
		helper.unregisterWith(this.splitter);
	}
}
