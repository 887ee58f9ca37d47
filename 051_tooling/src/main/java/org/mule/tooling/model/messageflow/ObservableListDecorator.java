/*
 * Wraps a List and forwards every List call to it. Its own mutating methods also report each
 * change to java.util.Observable observers. Reads, iteration and subList go straight to the
 * wrapped list, so changes made through an iterator, list iterator or sublist reach the list with
 * no notification. Each mutator changes the wrapped list first, then calls setChanged and
 * notifyObservers. It passes either an Event built from the affected item and an event name, or
 * only the name string.
 */
package org.mule.tooling.model.messageflow;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

public class ObservableListDecorator<T> extends Observable implements List<T> {

    public static final String REMOVE_ALL = "removeAll";
    public static final String RETAIN_ALL = "retainAll";
    public static final String CLEAR = "clear";
    public static final String SET = "set";
    public static final String ADD_ALL = "addAll";
    public static final String REMOVE = "remove";
    public static final String ADD = "add";

    /**
     * Holds all seven event names. addEvents and removeEvents group them by kind, and RETAIN_ALL
     * and SET are in neither group.
     */
    public static final List<String> events = Lists.newArrayList(REMOVE_ALL, RETAIN_ALL, CLEAR, SET, ADD_ALL, REMOVE, ADD);
    public static final List<String> addEvents = Lists.newArrayList(ADD, ADD_ALL);
    public static final List<String> removeEvents= Lists.newArrayList(CLEAR, REMOVE, REMOVE_ALL);

    /**
     * The caller supplies this list and it is never replaced. Any other reference the caller keeps
     * to it can change it without notification.
     */
    private List<T> toBeDecorated;

    public static <X> ObservableListDecorator<X> create() {
        return new ObservableListDecorator<X>(new ArrayList<X>());
    }

    public ObservableListDecorator(List<T> toBeDecorated) {
        this.toBeDecorated = toBeDecorated;
    }

    @Override
    public int size() {
        return toBeDecorated.size();
    }

    @Override
    public boolean isEmpty() {
        return toBeDecorated.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return toBeDecorated.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return toBeDecorated.iterator();
    }

    @Override
    public Object[] toArray() {
        return toBeDecorated.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return toBeDecorated.toArray(a);
    }

    @Override
    public boolean add(T e) {
        boolean add = toBeDecorated.add(e);
        if (add) {
            // setChanged must come first, because Observable.notifyObservers does nothing unless
            // the changed flag is set, and the call clears the flag afterwards.
            setChanged();
            notifyObservers(Event.create(e, ADD));
        }
        return add;
    }

    @Override
    public boolean remove(Object o) {
        boolean remove = toBeDecorated.remove(o);
        if (remove) {
            setChanged();
            notifyObservers(Event.create(o, REMOVE));
        }
        return remove;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return toBeDecorated.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean addAll = toBeDecorated.addAll(c);
        if (addAll) {
            setChanged();
            // The event carries the whole argument collection, not only the elements that were
            // added.
            notifyObservers(Event.create(c, ADD_ALL));
        }
        return addAll;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean addAll = toBeDecorated.addAll(index, c);
        if (addAll) {
            setChanged();
            notifyObservers(Event.create(c, ADD_ALL));
        }
        return addAll;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean removeAll = toBeDecorated.removeAll(c);
        if (removeAll) {
            setChanged();
            // Unlike add and remove, removeAll, retainAll and set pass only the event name string,
            // so observers must accept both a String and an Event argument.
            notifyObservers(REMOVE_ALL);
        }
        return removeAll;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean retainAll = toBeDecorated.retainAll(c);
        if (retainAll) {
            setChanged();
            notifyObservers(RETAIN_ALL);
        }
        return retainAll;
    }

    @Override
    public void clear() {
        // clear notifies even when the list was already empty, with a null item in the event.
        toBeDecorated.clear();
        setChanged();
        notifyObservers(Event.create(null, CLEAR));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash code follow the wrapped list, so a decorator equals a plain list that
        // holds the same elements in the same order.
        return toBeDecorated.equals(o);
    }

    @Override
    public int hashCode() {
        return toBeDecorated.hashCode();
    }

    @Override
    public T get(int index) {
        return toBeDecorated.get(index);
    }

    @Override
    public T set(int index, T element) {
        T set = toBeDecorated.set(index, element);
        // set always notifies, even when the new element equals the old one. It returns the
        // replaced element but does not report it.
        setChanged();
        notifyObservers(SET);
        return set;
    }

    @Override
    public void add(int index, T element) {
        // An invalid index makes the wrapped list throw before any notification is sent.
        toBeDecorated.add(index, element);
        setChanged();
        notifyObservers(Event.create(element, ADD));
    }

    @Override
    public T remove(int index) {
        T remove = toBeDecorated.remove(index);
        setChanged();
        // The event carries the removed element, not its index. For index 2 of [a, b, c],
        // observers see c.
        notifyObservers(Event.create(remove, REMOVE));
        return remove;
    }

    @Override
    public int indexOf(Object o) {
        return toBeDecorated.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return toBeDecorated.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        return toBeDecorated.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return toBeDecorated.listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        return toBeDecorated.subList(fromIndex, toIndex);
    }

    @Override
    public String toString() {
        return toBeDecorated.toString();
    }

}
