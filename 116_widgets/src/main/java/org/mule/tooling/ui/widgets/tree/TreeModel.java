/*
 * Mirror of the viewer's element tree in which each node carries a checked flag, so check state
 * can be read and set without the UI. Checking or clearing a node sets its whole subtree, then
 * recomputes each ancestor, which is checked only when all its children are. Nodes are found depth
 * first, either by equals on elements or by matching names from nameProvidingFunction against path
 * segments. Paths are names joined by a separator, and they list only the topmost checked nodes.
 */
package org.mule.tooling.ui.widgets.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Runtime data model used to copy the data from the whole items tree. Each node
 * tracks whether it is checked, so we don't need to get the data back from the UI
 */
class TreeModel<T> {
	private List<TreeModelNode<T>> rootNodes = new ArrayList<TreeModelNode<T>>();
	private NameProvidingFunction<T> nameProvidingFunction;

	public TreeModel(NameProvidingFunction<T> nameProvidingFunction) {
		this.nameProvidingFunction = nameProvidingFunction;
	}

	public void addRootNode(T node) {
		rootNodes.add(new TreeModelNode<T>(node, null));
	}

	/**
	 * The parent must already be in the model; otherwise searchTree returns null and addChild
	 * cannot be called on it. With duplicate elements, the first one found depth first wins.
	 */
	public void addNode(T node, T parent) {
		TreeModelNode<T> parentNode = searchTree(parent, rootNodes);
		parentNode.addChild(new TreeModelNode<T>(node, parentNode));
	}

	public boolean isChecked(T node) {
		// searchTree returns null for an unknown element, so the element must already be in the
		// model.
		TreeModelNode<T> treeNode = searchTree(node);
		return treeNode.isChecked();
	}

	public void nodeStateChanged(T element, boolean checked) {
		TreeModelNode<T> node = searchTree(element);
		nodeStateChanged(node, checked);
	}

	private void nodeStateChanged(TreeModelNode<T> node, boolean checked) {
		node.setChecked(checked);
		checkSubtree(checked, node);
		checkParents(node, checked);
	}

	/**
	 * Example: parent P has child A checked and child B unchecked. Checking B finds every sibling
	 * checked, so P is checked and the same test repeats for P's siblings. Clearing any node
	 * leaves checked false, so every ancestor is cleared. child.equals falls back to identity,
	 * because TreeModelNode does not override it.
	 */
	private void checkParents(TreeModelNode<T> node, boolean checked) {
		if (node == null) {
			return;
		}
		TreeModelNode<T> parentElement = node.getParentElement();
		if (parentElement != null) {
			List<TreeModelNode<T>> children = parentElement.getChildren();
			boolean allSiblingsEqual = true;
			for (TreeModelNode<T> child : children) {
				if (!child.equals(node)) {
					allSiblingsEqual &= (checked == child.isChecked());
				}
			}
			boolean checkedAndSiblingsEqual = checked && allSiblingsEqual;
			parentElement.setChecked(checkedAndSiblingsEqual);
			checkParents(parentElement, (checked && allSiblingsEqual));
		}
	}

	private void checkSubtree(boolean checked, TreeModelNode<T> node) {
		List<TreeModelNode<T>> children = node.getChildren();
		for (TreeModelNode<T> child : children) {
			child.setChecked(checked);
			checkSubtree(checked, child);
		}
	}

	private TreeModelNode<T> searchTree(T element) {
		return searchTree(element, rootNodes);
	}

	/**
	 * Searches depth first in pre-order: each node is compared before its subtree, and the first
	 * match is returned. Returns null for a null or empty list, or when nothing matches.
	 */
	private TreeModelNode<T> searchTree(T element, List<TreeModelNode<T>> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return null;
		}
		for (TreeModelNode<T> treeModelNode : nodes) {
			if (treeModelNode.getElement().equals(element)) {
				return treeModelNode;
			} else {
				TreeModelNode<T> targetNode = searchTree(element,
						treeModelNode.getChildren());
				if (targetNode != null) {
					return targetNode;
				}
			}
		}
		return null;
	}

	/**
	 * StringTokenizer treats each character of separator as a delimiter and drops empty tokens, so
	 * "a//b" reads as "a", "b". Paths that match no node are skipped, and no check is cleared
	 * first.
	 */
	public void setSelectedPaths(List<String> paths, String separator) {
		List<TreeModelNode<T>> nodes = rootNodes;
		for (String path : paths) {
			StringTokenizer pathTokenizer = new StringTokenizer(path, separator);
			TreeModelNode<T> node = searchTree(pathTokenizer, nodes);
			if (node != null) {
				nodeStateChanged(node, true);
			}
		}
	}

	private TreeModelNode<T> searchTree(StringTokenizer pathTokenizer,
			List<TreeModelNode<T>> nodes) {
		// Only the first node whose name equals the token is followed; a sibling with the same
		// name is never tried. A path with more segments than the tree has levels yields null.
		if (!pathTokenizer.hasMoreTokens() || nodes.isEmpty()) {
			return null;
		}
		String token = pathTokenizer.nextToken();
		for (TreeModelNode<T> node : nodes) {
			boolean nameMatchesToken = token.equals(nameProvidingFunction
					.getName(node.getElement()));
			if (nameMatchesToken) {
				if (pathTokenizer.hasMoreElements()) {
					return searchTree(pathTokenizer, node.getChildren());
				} else {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Example with separator "/": a root a that is unchecked, with checked child b and unchecked
	 * child c, gives "a/b". A checked root gives just its own name.
	 */
	public List<String> getSelectedPaths(String separator) {
		ArrayList<String> selectedPaths = new ArrayList<String>();
		for (TreeModelNode<T> rootNode : rootNodes) {
			String name = nameProvidingFunction.getName(rootNode.getElement());
			if (rootNode.isChecked()) {
				selectedPaths.add(name);
			} else {
				List<TreeModelNode<T>> children = rootNode.getChildren();
				accumulateSelectedPaths(selectedPaths, name, separator, children);
			}
		}
		return selectedPaths;
	}

	private void accumulateSelectedPaths(
			ArrayList<String> selectedPaths, String accumulatedPath,
			String separator, List<TreeModelNode<T>> children) {
		if (children.isEmpty()) {
			return;
		}
		for (TreeModelNode<T> child : children) {
			String pathToChild = accumulatedPath + separator
					+ nameProvidingFunction.getName(child.getElement());
			if (child.isChecked()) {
				selectedPaths.add(pathToChild);
			} else {
				accumulateSelectedPaths(selectedPaths, pathToChild, separator,
						child.getChildren());
			}
		}
	}

	public void setAllChecked(boolean checked) {
	    for (TreeModelNode<T> rootNode : rootNodes) {
			nodeStateChanged(rootNode, checked);
		}
	}

	/**
	 * True for an empty model, since no node is unchecked.
	 */
	public boolean areAllItemsSelected() {
	    return areAllItemsSelected(this.rootNodes);
	}

	private boolean areAllItemsSelected(List<TreeModelNode<T>> nodes) {
		for (TreeModelNode<T> node : nodes)
		{
			if (!node.isChecked())
			{
				return false;
			}
			if (!areAllItemsSelected(node.getChildren()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects only the topmost checked nodes, because the descent stops at each checked node.
	 */
	public List<T> getSelectedElements() {
		ArrayList<T> selectedElements = new ArrayList<T>();
		accumulateSelectedElements(selectedElements, rootNodes, true);
		return selectedElements;
	}

	public Set<T> getAllUnselectedElements() {
		Set<T> unselected = new HashSet<T>();
		List<TreeModelNode<T>> parentNodes = new ArrayList<TreeModelNode<T>>();
		getAllSelectedElements(parentNodes, rootNodes, unselected, false);
		return unselected;
	}
	
	public Set<T> getAllSelectedElements() {
		Set<T> selected = new HashSet<T>();
		List<TreeModelNode<T>> parentNodes = new ArrayList<TreeModelNode<T>>();
		getAllSelectedElements(parentNodes, rootNodes, selected, true);
		return selected;
	}

	/**
	 * Only leaves are compared with selected. A matching leaf adds itself and every ancestor in
	 * parentNodes, which is copied at each level so siblings do not share a path. Example: root R
	 * with leaf X checked and leaf Y unchecked gives {R, X} for selected and {R, Y} for
	 * unselected, so R can appear in both.
	 */
	private void getAllSelectedElements(List<TreeModelNode<T>> parentNodes,
			List<TreeModelNode<T>> nodes, Set<T> selectedNodes, boolean selected) {
		for (TreeModelNode<T> treeModelNode : nodes) {
			if (treeModelNode.hasChildren()) {
				List<TreeModelNode<T>> newParentNodes = new ArrayList<TreeModelNode<T>>(
						parentNodes);
				newParentNodes.add(treeModelNode);
				getAllSelectedElements(newParentNodes,
						treeModelNode.getChildren(), selectedNodes, selected);
			} else if (treeModelNode.isChecked() == selected) {
				selectedNodes.add(treeModelNode.getElement());
				for (TreeModelNode<T> parentNode : parentNodes) {
					selectedNodes.add(parentNode.getElement());
				}
			}
		}
	}

	private void accumulateSelectedElements(
			List<T> selectedElements, List<TreeModelNode<T>> nodes, boolean selected) {
		for (TreeModelNode<T> node : nodes) {
			if (node.isChecked() == selected) {
				selectedElements.add(node.getElement());
			} else {
				accumulateSelectedElements(selectedElements, node.getChildren(), selected);
			}
		}
	}

	/**
	 * Non-static inner class with its own type parameter; TreeModel creates it only with E equal
	 * to T.
	 */
	private class TreeModelNode<E> {
		private TreeModelNode<E> parentElement;
		private List<TreeModelNode<E>> children = new ArrayList<TreeModelNode<E>>();
		private E element;
		private boolean checked;

		public TreeModelNode(E element, TreeModelNode<E> parent) {
			this.element = element;
			this.parentElement = parent;
		}

		public boolean hasChildren() {
			return !children.isEmpty();
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void addChild(TreeModelNode<E> treeModelNode) {
			this.children.add(treeModelNode);
		}

		public E getElement() {
			return element;
		}

		public List<TreeModelNode<E>> getChildren() {
			return children;
		}

		public TreeModelNode<E> getParentElement() {
			return parentElement;
		}

		@Override
		public String toString() {
			return "TreeModelNode [element=" + element + ", checked=" + checked
					+ "]";
		}
	}
}
