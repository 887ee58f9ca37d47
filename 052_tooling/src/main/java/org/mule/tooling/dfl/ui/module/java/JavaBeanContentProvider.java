/*
 * Supplies the shape of a Java object graph to a JFace tree viewer, with each node wrapped in a
 * JavaBeanNamedObject that pairs a name, a type and a value. Only the first element of the input
 * array becomes the root. getChildren expands collections, iterators, maps and arrays of
 * non-simple component type into indexed or keyed children. Any other object is expanded into its
 * readable bean properties other than class. hasChildren uses matching tests so that leaves show
 * no expand arrow, and getParent always returns null because no parent links are kept.
 */
package org.mule.tooling.dfl.ui.module.java;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.utils.SilentRunner;

public class JavaBeanContentProvider implements ITreeContentProvider {

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof JavaBeanNamedObject[]) {
            JavaBeanNamedObject[] input = (JavaBeanNamedObject[]) inputElement;
            // An empty input array throws ArrayIndexOutOfBoundsException here, and elements after
            // the first are ignored.
            return new JavaBeanNamedObject[]{input[0]};
        }
        return new JavaBeanNamedObject[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        final JavaBeanNamedObject namedObject = (JavaBeanNamedObject) parentElement;
        if (namedObject.getObject() == null) {
            // Returning null tells the viewer the node has no children, as does the empty-list
            // case at the end.
            return null;
        }
        final List<JavaBeanNamedObject> children = new ArrayList<JavaBeanNamedObject>();
        // The branch is chosen from the node's type rather than from the runtime class of its
        // value.
        if (Collection.class.isAssignableFrom(namedObject.getType())) {
            @SuppressWarnings("unchecked")
            Collection<Object> collection = (Collection<Object>) namedObject.getObject();
            int index = 0;
            for (Object element : collection) {
                // Children are named by position; for example, a list of two strings yields "[0]"
                // and "[1]".
                children.add(new JavaBeanNamedObject("[" + index + "]", element));
                index++;
            }
        } else if (Iterator.class.isAssignableFrom(namedObject.getType())) {
            @SuppressWarnings("unchecked")
            Iterator<Object> collection = (Iterator<Object>) namedObject.getObject();
            int index = 0;
            for (; collection.hasNext(); ) {
                children.add(new JavaBeanNamedObject("[" + index + "]", collection.next()));
                index++;
            }
        } else if (Map.class.isAssignableFrom(namedObject.getType())) {
            @SuppressWarnings("unchecked")
            Map<Object, Object> map = (Map<Object, Object>) namedObject.getObject();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    children.add(new JavaBeanNamedObject(entry.getKey().toString(), entry.getValue()));
                } else {
                    // A null key gives a child with a null name, which the label provider shows as
                    // "#object".
                    children.add(new JavaBeanNamedObject(null, entry.getValue()));
                }
            }
        } else if (namedObject.getType().isArray() && !SimpleTypes.CLASSES.contains(namedObject.getType().getComponentType())) {
            int len = Array.getLength(namedObject.getObject());
            for (int i = 0; i < len; i++) {
                children.add(new JavaBeanNamedObject("[" + i + "]", Array.get(namedObject.getObject(), i)));
            }
        } else {
            PropertyDescriptor[] props = PropertyUtils.getPropertyDescriptors(namedObject.getObject());
            for (final PropertyDescriptor prop : props) {
                if (!"class".equals(prop.getName())) {
                    // Each property is read in its own Callable, and children.add comes after
                    // getProperty, so a property whose getter throws adds no child.
                    SilentRunner.run(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            JavaBeanNamedObject child = new JavaBeanNamedObject(prop.getName(), null);
                            // The child's type is the declared property type, not the runtime
                            // class of the value returned by the getter.
                            child.setType(prop.getPropertyType());
                            child.setObject(PropertyUtils.getProperty(namedObject.getObject(), prop.getName()));
                            children.add(child);
                            return null;
                        }
                    }, null);
                }
            }
        }
        if (children.isEmpty()) {
            return null;
        }
        return children.toArray(new JavaBeanNamedObject[children.size()]);
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // These checks use instanceof on the value itself, and hasNext only peeks, so asking about
        // an iterator does not consume it.
        JavaBeanNamedObject namedObject = (JavaBeanNamedObject) element;
        if (namedObject.getObject() == null) {
            return false;
        }
        if (namedObject.getObject() instanceof Collection) {
            Collection<?> col = (Collection<?>) namedObject.getObject();
            return !col.isEmpty();
        } else if (namedObject.getObject() instanceof Iterator) {
            Iterator<?> col = (Iterator<?>) namedObject.getObject();
            return col.hasNext();
        } else if (namedObject.getObject() instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) namedObject.getObject();
            return !map.isEmpty();
        } else if (namedObject.getType().isArray()) {

            // Only non-empty arrays whose component type is not simple can be expanded.
            if (Array.getLength(namedObject.getObject()) > 0
                    && !SimpleTypes.CLASSES.contains(namedObject.getType().getComponentType())) {
                return true;
            } else {
                return false;
            }
        } else if (SimpleTypes.CLASSES.contains(namedObject.getType()) || namedObject.getType().isEnum()) {
            return false;
        } else {
            // Any other non-null object counts as expandable, even one with no readable
            // properties, for which getChildren then returns null.
            return true;
        }
    }
}
