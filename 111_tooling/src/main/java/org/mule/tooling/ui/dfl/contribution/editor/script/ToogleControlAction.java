/*
 * A check-box action that switches the editor into one layout mode. run records the mode's
 * analytics event, hides and shows the configured composites, and lays out the splitter again. It
 * then sets sash painting, refreshes the graphical view, saves the mode as the default if the
 * preference allows, and fires a ToggleModeEvent on the shared bus. The composite lists must be
 * set before run, or no visibility changes.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.ui.dfl.contribution.DflPlugin;
import org.mule.tooling.ui.dfl.contribution.editor.action.IEditorModelAware;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ToggleModeEvent;
import org.mule.tooling.ui.splitter.SashHandler;
import org.mule.tooling.ui.splitter.Splitter;
import org.mule.tooling.utils.eventbus.EventBus;

public class ToogleControlAction extends Action {

	private Composite[] controls2Hide;
	private Composite[] controls2Show;
	private Splitter parent;
	private IEditorModelAware editorModel;
	private EventBus eventBus;
	private ToogleActionType type;

	public ToogleControlAction(ToogleActionType type, Splitter parent, EventBus eventBus,
			IEditorModelAware editorModel) {
		super("", Action.AS_CHECK_BOX);
		this.type = type;
		this.parent = parent;
		this.eventBus = eventBus;
		this.editorModel = editorModel;
		// The tooltip joins the mode text with the shortcut bound to the mode's command id, as
		// "Source Only (" + shortcut + ")".
		setToolTipText(type.getTooltip() + " (" + BindingServiceHelper.getShortcut(type.getCommandId()) + ")");
		setImageDescriptor(DflPlugin.getDefault().getImages().getImageDescriptor(type.getImage()));
	}

	public void setControls2Hide(Composite... controls) {
		this.controls2Hide = controls;
	}

	public void setControls2Show(Composite... controls) {
		this.controls2Show = controls;
	}

	@Override
	public void run() {
        AnalyticsRecordsFactory.single(this.type.getAnalyticsEvent()).track();
		performChange();
		saveLastEditorMode();
		// Other listeners on the bus, such as ToogleSizeManager, react to this event by calling
		// performChange on the action that matches the type.
		eventBus.fireEvent(new ToggleModeEvent(type));
	}

	/**
	 * Also called directly from ToogleSizeManager, which skips tracking and saving. Hiding runs
	 * before showing, so a composite in both lists ends up visible.
	 */
	public void performChange() {
		if (this.controls2Hide != null && this.controls2Hide.length > 0) {
			for (Composite control : this.controls2Hide) {
				control.setVisible(false);
			}
		}
		if (this.controls2Show != null && this.controls2Show.length > 0) {
			for (Composite control : this.controls2Show) {
				control.setVisible(true);
			}
		}
		// The layout must be redone after the visibility changes so the splitter spreads space
		// over the composites that are now visible.
		this.parent.layout(true, true);
		// Display.getCurrent() is only non-null on the UI thread, so this method must be called
		// there.
		Display.getCurrent().syncExec(() -> {
			Map<Integer, SashHandler> handlers = parent.getHandlers();
			for (SashHandler sashHandler : handlers.values()) {
				sashHandler.setPaintSashes(this.type.shouldPaintSashes());
			}
			this.editorModel.getCurrentTwoWayHandler().refreshGraphicalView();
		});
		// Checking this action fires the CHECKED property change, which ToogleControlManager's
		// listeners use to uncheck the other modes.
		setChecked(true);
	}

	public ToogleActionType getType() {
		return this.type;
	}

	private void saveLastEditorMode() {
		if (DflPlugin.reopenInLastEditorMode()) {
			DflPlugin.setDefaultToogleMode(this.type);
		}
	}
}
