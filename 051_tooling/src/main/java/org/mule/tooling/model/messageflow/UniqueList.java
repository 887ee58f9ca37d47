package org.mule.tooling.model.messageflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * List that avoids duplicate entries. A comparator is used to compare objects; an element that compares equal to a
 * new one is removed before the new one is added.
 * 
 * @param <T>
 */
public class UniqueList<T> extends ArrayList<T>{

    /**
     * Serial id
     */
    private static final long serialVersionUID = 2650757477799960873L;
    /**
     * Used only as an equality test: a result of 0 means the same entry, and the ordering is never
     * used.
     */
    private Comparator<T> keyProvider;

    public UniqueList(Comparator<T> keyProvider) {
        this.keyProvider = keyProvider;
    }
    
    @Override
    public boolean add(T e) {
        doRemove(e);
        boolean result = super.add(e);
        return result;
    }

    @Override
    public void add(int index, T element) {
        // Removing first can shift positions. For example, with [a,b,c], add(1, a2) where a2
        // matches a first gives [b,c], then [b,a2,c].
        doRemove(element);
        super.add(index, element);
    }

    /**
     * Only the first match is removed, and there is at most one when every insert goes through
     * these overrides. Returning right after remove keeps the iterator from being used on a
     * modified list.
     */
    private void doRemove(T element) {
        int i = 0;
        for (T t : this) {
            if (keyProvider.compare(t, element) == 0) {
                remove(i);
                return;
            }
            i++;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        for ( T element : c) {
            doRemove(element);
        }
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        for ( T element : c) {
            doRemove(element);
        }
        return super.addAll(index, c);
    }
    
    
}
