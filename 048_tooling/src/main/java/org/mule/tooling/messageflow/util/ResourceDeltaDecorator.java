/*
 * Tells whether an Eclipse resource delta's local file store root changed, by reading the delta's
 * private oldInfo and newInfo fields through reflection and comparing the localRoot path of each
 * one's FileStoreRoot.
 */
package org.mule.tooling.messageflow.util;

import java.lang.reflect.Field;

import org.eclipse.core.internal.events.ResourceDelta;
import org.eclipse.core.internal.localstore.FileStoreRoot;
import org.eclipse.core.internal.resources.ResourceInfo;
import org.eclipse.core.runtime.IPath;

public class ResourceDeltaDecorator {

    private final ResourceDelta delta;

    public ResourceDeltaDecorator(ResourceDelta delta) {
        this.delta = delta;
    }


    /**
     * Both lookups must succeed: a null from the helper makes the getFileStoreRoot or equals call
     * throw NullPointerException.
     */
    public boolean changedLocation() {
        IPath oldPath = getPathFromInfoField("oldInfo");
        IPath newPath = getPathFromInfoField("newInfo");
        return !oldPath.equals(newPath);
    }

    private IPath getPathFromInfoField(String fieldName) {
        ResourceInfo oldInfo = getFieldValue(delta, fieldName, ResourceInfo.class);
        FileStoreRoot oldFileStoreRoot = oldInfo.getFileStoreRoot();
        IPath oldPath = getFieldValue(oldFileStoreRoot,"localRoot", IPath.class);
        return oldPath;
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses; any
     * exception, including a failed cast, is printed and null is returned.
     */
    private <T> T getFieldValue(Object object, String fieldName, Class<T> fieldType) {
        T value = null;
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            // Needed because the fields being read are not public.
            field.setAccessible(true);
            value = fieldType.cast(field.get(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
