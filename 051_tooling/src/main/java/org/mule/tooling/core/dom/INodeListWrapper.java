package org.mule.tooling.core.dom;

/**
 * A list of nodes
 * 
 * @param <T> the node type
 */
public interface INodeListWrapper<T extends INodeWrapper> extends Iterable<T> {

	/**
	 * Returns the number of nodes in this list.
	 * 
	 * @return the number of nodes in this list
	 */
	int size();

	/**
	 * Indicates whether this list is the empty list.
	 * 
	 * @return true if there are no nodes, false otherwise.
	 */
	boolean isEmpty();

	/**
	 * Returns the node at the specifed index.
	 * 
	 * @param index
	 *            an index value
	 * @return the {@link INodeWrapper} element at the specified index.
	 */
	T get(int index);

	/**
	 * Returns the first node matching the specifed name or null, if not found.
	 */
	T getByName(String tagName);

	/**
	 * Returns the position of the node in this list, in the same numbering used by get(int).
	 */
	int indexOf(T node);

}
