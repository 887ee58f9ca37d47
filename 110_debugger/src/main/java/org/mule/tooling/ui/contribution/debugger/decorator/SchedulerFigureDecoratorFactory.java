/*
 * While a debug session runs, puts a clickable play icon outside each scheduler element in the
 * flow diagram. A press on the icon looks up the element's path in the active flow editor and asks
 * the debugger client to trigger that scheduler's flow. Each createDecorator call builds a new
 * listener and icon, so the path cache lives in each decorator.
 */
package org.mule.tooling.ui.contribution.debugger.decorator;

import com.garletia.mule.debugger.client.IDebuggerClient;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecoratorFactory;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

public class SchedulerFigureDecoratorFactory implements IFigureDecoratorFactory {

	@Override
	public boolean decorates(MessageFlowEntity entity) {
		// Checked on every call, so scheduler icons show only while debugging is active.
		if (MuleDebuggerService.getDefault().isDebugging()) {
			if (ModelUtils.isScheduler(entity)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper) {
		MessageFlowEntity entity = wrapper.getEntity();

		MouseListener playMouseListener = new PlayMouseListener(entity);
		OverlayIcon playOverlayIcon = new OverlayIcon(DebuggerImages.IMG_RESUME, playMouseListener, 1);

		OutsideFigureDecorator playFigureDecorator = new OutsideFigureDecorator(playOverlayIcon);

		return playFigureDecorator;
	}

	private static final class PlayMouseListener implements MouseListener {

		/**
		 * getPath fills both fields on its first successful lookup; mousePressed reads muleProject
		 * only after getPath has set it.
		 */
		private MulePath path;
		private IMuleProject muleProject;
		private final MessageFlowEntity entity;

		public PlayMouseListener(MessageFlowEntity entity) {
			this.entity = entity;
		}

		// Resolves the entity's path lazily from the active flow editor
		private MulePath getPath() {
			// A null result is not cached, so a failed lookup runs again on the next press,
			// against whatever editor page is active then.
			if (path == null) {
				MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
				final MuleConfiguration muleConfig = (MuleConfiguration) messageFlowEditor.getModelRoot().getEntity();
				muleProject = messageFlowEditor.getMuleProject();
				path = MessageFlowUtils.findMulePathForEntity(muleProject, muleConfig, entity);

			}
			return path;
		}

		@Override
		public void mousePressed(MouseEvent event) {
			if (getPath() == null) {
				return;
			}
			IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();
			// The scheduler is triggered by the project name and the path's flow name, not by the
			// element itself.
			client.triggerScheduler(muleProject.getName(), getPath().getFlowName(), false);
		}

		/**
		 * Only presses do anything; a release or a double-click is ignored.
		 */
		@Override
		public void mouseReleased(MouseEvent event) {
		}

		@Override
		public void mouseDoubleClicked(MouseEvent event) {
		}
	}

	private static final class OutsideFigureDecorator implements IFigureDecorator {

		private OverlayIcon outside;

		public OutsideFigureDecorator(OverlayIcon overlayIcon) {
			this.outside = overlayIcon;
		}

		@Override
		public OverlayIcon getOverlay(FigureDecoratorPosition pos) {
			// Only the outside slot holds the play icon, and every other position returns null.
			switch (pos) {
			case OUTSIDE:
				return outside;
			default:
				return null;
			}
		}

		@Override
		public List<OverlayIcon> getOverlayList(FigureDecoratorPosition pos) {
			switch (pos) {
			case OUTSIDE:
				// Puts the one icon in a one-element list, consistent with getOverlay.
				return Collections.singletonList(getOverlay(pos));
			default:
				return null;
			}
		}
	}

}
