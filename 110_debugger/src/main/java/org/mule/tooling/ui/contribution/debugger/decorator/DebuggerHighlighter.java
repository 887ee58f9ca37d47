/*
 * Draws a rounded coloured ring around one diagram figure at a time for the debugger, and puts
 * back that figure's own border when the ring moves or is cleared. One shared instance holds the
 * ringed figure, its original border, its path, its colour and whether a ring is on. highlight
 * first restores the previous figure, so only one figure has the ring at a time. A listener on
 * figure creation puts the ring on again when the highlighted path's figure is rebuilt.
 */
package org.mule.tooling.ui.contribution.debugger.decorator;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.IFigureCreatedEventListener;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.utils.eventbus.EventBus;

public class DebuggerHighlighter {

	private static DebuggerHighlighter instance;
	/**
	 * Figure that has the ring now; unhighlight gives it back lastOriginalBorder, and the field is
	 * not reset after that.
	 */
	private IFigure lastHighlighted;
	private String lastHighlightedPath;
	private Border lastOriginalBorder;
	private boolean highlightPresent;
	private Color lastHighlightedColor;

	private DebuggerHighlighter() {
		EventBus eventBus = MuleCorePlugin.getEventBus();
		eventBus.registerListener(EditPartEventTypes.ON_FIGURE_CREATED, new IFigureCreatedEventListener() {

			@Override
			public void onFigureCreated(EntityFigure<?> figure, MulePath path) {
				final String pathStr = String.valueOf(path);

				// Acts only for a new figure instance of the same path while a highlight is on, so
				// the rebuilt figure gets the ring in the last colour.
				if (lastHighlightedPath != null && lastHighlightedPath.equals(pathStr) && highlightPresent && lastHighlighted != figure) {
					unhighlight();
					highlight(pathStr, figure, lastHighlightedColor);
				}
			}
		});
	}

	public void highlight(String path, IFigure figure, Color color) {
		restoreLastHighlighted();

		// Stored in studio form, while the creation listener compares it with the raw path text.
		lastHighlightedPath = MessageFlowUtils.mulePathToStudioPath(path);

		lastHighlightedColor = color;
		lastHighlighted = figure;

		// A missing border becomes an empty margin so its insets can be read; restoring later sets
		// this margin, not null.
		lastOriginalBorder = figure.getBorder() == null ? new MarginBorder(0) : figure.getBorder();

		final Insets prevInsets = lastOriginalBorder.getInsets(figure);

		final Color colorToUse = color;
		if (lastOriginalBorder instanceof MarginBorder) {
			// Keeps the total inset equal to the old bottom inset: the ring adds its width of 2
			// and the margin adds the rest, so a bottom inset of 6 gives ring 2 plus margin 4.
			figure.setBorder(new CompoundBorder(new RoundBorder(colorToUse, 2, 2), new MarginBorder(prevInsets.bottom - 2)));
		} else {
			// Any other border stays inside a 5-pixel margin with the ring outside it, so the
			// content moves in by 7 pixels plus the original insets.
			CompoundBorder withMargin = new CompoundBorder(new MarginBorder(5), lastOriginalBorder);

			figure.setBorder(new CompoundBorder(new RoundBorder(colorToUse, 2, 2), withMargin));
		}
		highlightPresent = true;

	}

	/**
	 * Created on first use without synchronization; that first call also registers the
	 * figure-creation listener.
	 */
	public static DebuggerHighlighter getInstance() {
		if (instance == null) {
			instance = new DebuggerHighlighter();
		}
		return instance;
	}

	public void restoreLastHighlighted() {
		// Cleared before restoring, so isHighlightPresent reports false after an explicit clear.
		highlightPresent = false;
		unhighlight();
	}

	private void unhighlight() {
		if (lastHighlighted == null) {
			return;
		}
		lastHighlighted.setBorder(lastOriginalBorder);
	}

	public boolean isHighlightPresent() {
		return highlightPresent;
	}

	private class RoundBorder extends LineBorder {

		// Draw2d 3.2.100's LineBorder has no line style: the border keeps its own
		private final int style;

		public RoundBorder(Color color, int width, int style) {
			super(color, width);
			this.style = style;
		}

		public int getStyle() {
			return style;
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) {
			tempRect.setBounds(getPaintRectangle(figure, insets));
			// An odd line width takes one pixel off the rectangle so the centred stroke falls on
			// whole pixels; the half-width shrink keeps the stroke inside the insets.
			if (getWidth() % 2 == 1) {
				tempRect.width--;
				tempRect.height--;
			}
			tempRect.shrink(getWidth() / 2, getWidth() / 2);
			graphics.setLineWidth(getWidth());
			graphics.setLineStyle(getStyle());
			if (getColor() != null)
				graphics.setForegroundColor(getColor());
			graphics.drawRoundRectangle(tempRect, 5, 5);
		}
	}
}
