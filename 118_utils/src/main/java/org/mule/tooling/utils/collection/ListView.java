/*
 * Read-only list that shows two lists back to back without copying them, reading their sizes live
 * on each call.
 */
package org.mule.tooling.utils.collection;

import java.util.AbstractList;
import java.util.List;

public class ListView<E> extends AbstractList<E> {

	private final List<? extends E> listA;
	private final List<? extends E> listB;

	private ListView(List<? extends E> listA, List<? extends E> listB) {
		this.listA = listA;
		this.listB = listB;
	}

	public static <T> List<T> of(List<? extends T> listA, List<? extends T> listB) {
		List<? extends T> result;

		// When one side is empty, the other list itself is returned rather than a view.
		if (listA.isEmpty()) {
			result = listB;
		} else if (listB.isEmpty()) {
			result = listA;
		} else {
			result = new ListView<>(listA, listB);
		}

		return (List<T>) result;
	}

	@Override
	public E get(int index) {
		if (index >= size()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		// With sizes 3 and 2, index 4 maps to listB.get(1).
		return index < listA.size() ? listA.get(index) : listB.get(index - listA.size());
	}

	@Override
	public int size() {
		return listA.size() + listB.size();
	}
}
