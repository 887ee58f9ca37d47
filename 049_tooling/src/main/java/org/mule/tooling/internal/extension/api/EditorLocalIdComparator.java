/*
 * Orders editor elements by their local id using String natural ordering; a null local id on
 * either side throws NullPointerException.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Comparator;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;

public class EditorLocalIdComparator<T extends AbstractBaseEditorElement> implements Comparator<T>{

    @Override
    public int compare(T o1, T o2) {
        return o1.getLocalId().compareTo(o2.getLocalId());
    }

}
