/*
 * Represents one node of a graphical tree: a label, a description, a model object and display
 * attributes such as icon, colour, font and prefix. Children are computed on each getChildren call
 * through the IGraphicalChildrenProvider given at construction. When the model is itself a node,
 * expansion is delegated to that node instead. Display attributes are set by chaining setters that
 * each return this.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class GraphicalTreeNode {

	private Object model;

	private String label;

	private Image icon;

	private String description;

	/**
	 * Both colours are read from Display.getCurrent() during class initialisation. That call
	 * returns a display only on the SWT UI thread, so this class must first be loaded there.
	 */
	public static final Color RED = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
    public static final Color GRAY = Display.getCurrent().getSystemColor(
            SWT.COLOR_GRAY);
	private IGraphicalChildrenProvider factory;
	
	private Color foreground = null;
	
	private Font font;

	private String prefix;

	public GraphicalTreeNode(String label, String description, Object model, IGraphicalChildrenProvider factory) {
		this.description = description;
		this.model = model;
		this.label = label;
		this.factory = factory;
	}

	public Object getModel() {
		return model;
	}

	public GraphicalTreeNode[] getChildren() {
		// A node whose model is another node acts as a wrapper and shows that node's children. The
		// provider is not consulted in that case.
		if (model instanceof GraphicalTreeNode) {
			return ((GraphicalTreeNode) model).getChildren();
		}
		return factory.getChildern(this);
	}

	/**
	 * Uses the workbench's shared error image and replaces any earlier description with the
	 * message, then returns this for chaining.
	 */
	public GraphicalTreeNode markError(String errorMessage) {
		icon(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		description = errorMessage;
		return this;
	}
	

	public GraphicalTreeNode markWarning(String warningMessage) {
		icon(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		description = warningMessage;
		return this;
	}

	public GraphicalTreeNode foreground(Color foregound) {
		this.foreground = foregound;
		return this;
	}

	public GraphicalTreeNode font(Font font) {
		this.font = font;
		return this;
	}
	
	public GraphicalTreeNode prefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	public GraphicalTreeNode icon(Image icon) {
		this.icon = icon;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}
	
	public Image getIcon() {
		return icon;
	}

	public String getPrefix() {
		return prefix;
	}

	@Override
	public String toString() {
		return label;
	}

	public Color getForeground() {
		return foreground;
	}

	public Font getFont() {
		return font;
	}
}
