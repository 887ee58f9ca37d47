package org.mule.tooling.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * <p>
 * The map uses a TreeMap where the key is the input string
 * and the value is the object being stored.
 * The search is done using a binary search over the ordered keys,
 * treating two strings as equal when one is a prefix of the other.
 */
public class StartsWithSearchingMap<T> {

    /**
     * Treats strings as equal when either is a prefix of the other, so searching "abc/core" finds
     * a stored "abc". This is not a total order, so lookups are reliable only while no stored key
     * is a prefix of another.
     */
    private class StartsWithComparator implements Comparator<String> {

        @Override
        public int compare(String aString, String otherString) {
            if (otherString.startsWith(aString) || aString.startsWith(otherString)) {
                return 0;
            } else {
                return aString.compareTo(otherString);
            }
        }
    }

    protected TreeMap<String, T> treeMap = new TreeMap<>();

    protected List<String> orderedKeyList = new ArrayList<>();
    private Comparator<? super String> startsWithComparator = new StartsWithComparator();

    /**
     * A null value removes the key instead of storing null.
     */
    public void put(String key, T value) {

        if (value == null) {
            treeMap.remove(key);
        } else {
            treeMap.put(key, value);
        }

        // Rebuilt on every change in the TreeMap's sorted order, which the binary search requires.
        orderedKeyList = new ArrayList<>(treeMap.keySet());
    }

    public boolean contains(String namespace) {

        int binarySearchResult = search(namespace);

        if (binarySearchResult >= 0) {
            return true;
        }
        return false;

    }

    /**
     * Throws when nothing matches, so contains should be checked first.
     */
    public T get(String searchKey) {

        int binarySearchResult = search(searchKey);
        if (binarySearchResult < 0) {
            throw new IllegalArgumentException("Key " + searchKey + " is not contained in this map. Please call contains(String) before calling this method");
        }

        String key = orderedKeyList.get(binarySearchResult);

        T value = treeMap.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Apparently existant key " + key + " returned a null value");
        }
        return value;

    }

    private int search(String namespace) {
        return Collections.binarySearch(orderedKeyList, namespace, startsWithComparator);
    }

}
