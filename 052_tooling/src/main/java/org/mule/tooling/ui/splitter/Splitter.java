package org.mule.tooling.ui.splitter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;

/**
 * A horizontal sash form whose sashes are drawn by handlers, one per sash index (the sash after the first child is
 * index 0). Each sash gets its handler's background and paint listener once the form has laid it out; a sash without a
 * handler stays plain. The form also keeps what the painters read: the hovered tree item, the vertical margin of the
 * trees and whether a sash is being dragged.
 */
public class Splitter extends SashForm {

	public static final int SASH_WIDTH = 7;

	private final Map<Integer, SashHandler> handlers;
	private final Set<Sash> hooked = new HashSet<>();
	private TreeItem hoverItem;
	private int margin;
	private boolean dragging;

	public Splitter(Composite parent, Map<Integer, SashHandler> handlers) {
		super(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		this.handlers = handlers;
		setSashWidth(SASH_WIDTH);
		addListener(SWT.Resize, e -> hookSashes());
	}

	@Override
	public void layout(boolean changed) {
		super.layout(changed);
		hookSashes();
	}

	private Sash[] sashes() {
		return java.util.Arrays.stream(getChildren()).filter(Sash.class::isInstance).map(Sash.class::cast).toArray(Sash[]::new);
	}

	private void hookSashes() {
		Sash[] sashes = sashes();
		for (int index = 0; index < sashes.length; index++) {
			Sash sash = sashes[index];
			SashHandler handler = handlers.get(index);
			if (handler != null && hooked.add(sash)) {
				handler.paintBackground(sash);
				sash.addPaintListener(handler.createPaintListener(this, sash));
				sash.addListener(SWT.Selection, e -> {
					dragging = e.detail == SWT.DRAG;
					if (!dragging) {
						redrawSashes();
					}
				});
				sash.addDisposeListener(e -> hooked.remove(sash));
			}
		}
	}

	public Map<Integer, SashHandler> getHandlers() {
		return handlers;
	}

	public void setConnectorProvider(int sashIndex, IConnectorProvider provider) {
		hookSashes();
		SashHandler handler = handlers.get(sashIndex);
		if (handler != null) {
			handler.setConnectorProvider(provider);
		}
	}

	public void redrawSash(int sashIndex) {
		Sash[] sashes = sashes();
		if (sashIndex >= 0 && sashIndex < sashes.length && !sashes[sashIndex].isDisposed()) {
			sashes[sashIndex].redraw();
		}
	}

	public void redrawSashes() {
		for (Control sash : sashes()) {
			if (!sash.isDisposed()) {
				sash.redraw();
			}
		}
	}

	public TreeItem getHoverItem() {
		return hoverItem;
	}

	public void setHoverItem(TreeItem hoverItem) {
		this.hoverItem = hoverItem;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public boolean isDragging() {
		return dragging;
	}
}
