/*
 * Holds one node of a display tree: label, description, icon, colors, font, prefix, suffix and a
 * model object, with a depth fixed from its parent at construction. Children are not stored;
 * getChildren asks the IGraphicalChildrenProvider on each call, or forwards to the model when the
 * model is itself a node, and stops at a depth the caller gives. The fluent setters return the
 * node itself so decorations can be chained after construction. GraphicalTreeLabelProvider reads
 * these fields to draw each row.
 */
package org.mule.tooling.ui.widgets.tree.model;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class GraphicalTreeNode<T> {
	/**
	 * Shared zero-length result returned whenever no children are produced, so callers must not
	 * expect a fresh array.
	 */
	private static final GraphicalTreeNode<?>[] EMPTY = new GraphicalTreeNode<?>[0];
	private final int level;
	private T model;
	private Image icon;
	private String label;
	private String description;
	private Font font;
	private String prefix;
	private String suffix;
	private String id;
	private Color foreground = null;
	private GraphicalTreeNode<?> parent;
	/**
	 * May be null, in which case the node has no children.
	 */
	private IGraphicalChildrenProvider<T> factory;

	public GraphicalTreeNode(String label, String description, T model,
			IGraphicalChildrenProvider<T> factory) {
		this(null, label, description, model, factory);
	}

	public GraphicalTreeNode(GraphicalTreeNode<?> parent, String label,
			String description, T model, IGraphicalChildrenProvider<T> factory) {
		this.description = description;
		this.model = model;
		this.label = label;
		this.factory = factory;
		this.parent = parent;
		// Root nodes are level 0 and each child is one deeper, so a grandchild of a root is level
		// 2.
		this.level = parent != null ? parent.getLevel() + 1 : 0;
	}

	public int getLevel() {
		return this.level;
	}

	public T getModel() {
		return model;
	}

	/**
	 * Depth-limited: with maxRecursionLevel 2, nodes at levels 0 and 1 ask for children while a
	 * level-2 node returns EMPTY.
	 */
	public GraphicalTreeNode<?>[] getChildren(int maxRecursionLevel) {
		if (getLevel() >= maxRecursionLevel) {
			return EMPTY;
		}
		// When the model is a node, this node acts as a wrapper and shows the wrapped node's
		// children; the depth check then applies again at the wrapped node's own level.
		if (model instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>) model)
					.getChildren(maxRecursionLevel);
		}
		GraphicalTreeNode<?>[] childrenArray = EMPTY;
		if (factory != null) {
			// The provider is queried on every call and receives this node, so children are
			// rebuilt each time rather than cached.
			List<GraphicalTreeNode<?>> children = factory.getChildren(this);
			childrenArray = children
					.toArray(new GraphicalTreeNode<?>[children.size()]);
		}
		return childrenArray;
	}

	/**
	 * Uses the workbench's shared error icon, so a running workbench is required; the message
	 * becomes the tooltip text shown by GraphicalTreeLabelProvider.
	 */
	public GraphicalTreeNode<T> markError(String errorMessage) {
		icon(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		description = errorMessage;
		return this;
	}

	public GraphicalTreeNode<T> markWarning(String warningMessage) {
		icon(PlatformUI.getWorkbench().getSharedImages()
				.getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		description = warningMessage;
		return this;
	}

	public GraphicalTreeNode<T> foreground(Color foregound) {
		this.foreground = foregound;
		return this;
	}

	public GraphicalTreeNode<T> font(Font font) {
		this.font = font;
		return this;
	}

	public GraphicalTreeNode<T> id(String id) {
		this.id = id;
		return this;
	}

	public GraphicalTreeNode<T> prefix(String prefix) {
		this.prefix = prefix;
		return this;
	}
	
	public GraphicalTreeNode<T> suffix(String suffix) {
		this.suffix = suffix;
		return this;
	}
	
	public GraphicalTreeNode<T> icon(Image icon) {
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
	
	public Color getForeground() {
		return foreground;
	}
	
	public Font getFont() {
		return font;
	}
	
	public GraphicalTreeNode<?> getParent() {
		return parent;
	}

	@Override
	public String toString() {
		return label;
	}

	public String getId() {
		return id;
	}

	/**
	 * Equality and hash use only label, level, model and the parent chain; icon, colors, font,
	 * prefix, suffix, id and description are left out, so the fluent setters never change a node's
	 * identity in hash-based collections. Comparing parents walks up to the root.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + level;
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GraphicalTreeNode<?> other = (GraphicalTreeNode<?>) obj;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (level != other.level)
			return false;
		if (model == null) {
			if (other.model != null)
				return false;
		} else if (!model.equals(other.model))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}

	public String getSuffix() {
		return suffix;
	}
}
