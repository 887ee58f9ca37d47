/*
 * Presents an element's DOM attribute map as a lazily filtered sequence of attribute wrappers.
 * Every query (size, isEmpty and both name lookups) builds a fresh iterator, which walks the
 * NamedNodeMap by index. The iterator skips items that are not attributes and, when filtering is
 * on, any name starting with "xmlns". Nothing is cached, so each result reflects the map at call
 * time. Each wrapper is created through W3CFactory with the owning element as its parent.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class AttributeListWrapperW3C implements IAttributeListWrapper {

    /**
     * Holds at most one look-ahead node: hasNext fetches and stores it, and next consumes it.
     * Because of this, repeated hasNext calls never skip an attribute.
     */
    private static final class AttributeListIterator implements Iterator<IAttributeWrapper> {

        /**
         * Position in the NamedNodeMap of the next item to examine. It only ever grows, so the map
         * is walked once per iterator.
         */
        private int index = 0;
        private Node node;
        private NamedNodeMap attributes;
        private IElementWrapper parent;
        private boolean filterNamespaces;

        public AttributeListIterator(NamedNodeMap attributes, IElementWrapper parent, boolean filterNamespaces) {
            this.attributes = attributes;
            this.parent = parent;
            this.filterNamespaces = filterNamespaces;
        }

        public boolean hasNext() {
            if (this.node == null) {
                this.node = findNextAttribute();
            }

            if (this.node != null) {
                return true;
            }

            return false;
        }

        /**
         * If hasNext was not called first, next searches on its own. Past the end it throws
         * NoSuchElementException, as the Iterator contract requires.
         */
        public IAttributeWrapper next() {
            IAttributeWrapper wrapper;
            if (this.node != null) {
                wrapper = W3CFactory.wrapAttribute(this.node, this.parent);
                this.node = null;
            } else {
                Node nextAttribute = this.findNextAttribute();
                if (nextAttribute == null) {
                    throw new NoSuchElementException();
                }
                wrapper = W3CFactory.wrapAttribute(nextAttribute, this.parent);
            }

            return wrapper;
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove method is not implemented yet!!!");
        }

        private Node findNextAttribute() {

            final Node attribute;
            Node node = null;
            // The index advances before the test, so a skipped item is never revisited. Example
            // with filtering on: for map items xmlns, xmlns:p and id, the first call returns id
            // from index 2 and leaves the index at 3. The prefix test covers both xmlns and
            // xmlns:prefix declarations.
            while (index < this.attributes.getLength()) {
                Node item = this.attributes.item(index);
                ++index;

                if (Node.ATTRIBUTE_NODE == item.getNodeType() &&
                    (!this.filterNamespaces || !item.getNodeName().startsWith("xmlns"))) {
                    node = item;
                    break;
                }
            }

            attribute = node;
            return attribute;
        }
    }

    /**
     * Counts by draining the iterator it is given, so that iterator is spent afterwards.
     */
    private static final class AttributeCounter {

        private int size = 0;

        public AttributeCounter(Iterator<IAttributeWrapper> iterator) {
            while (iterator.hasNext()) {
                iterator.next();
                ++this.size;
            }
        }

        public final int size() {
            return this.size;
        }
    }

    private NamedNodeMap attributes;
    private IElementWrapper parent;
    private boolean filterNamespaces;

    protected AttributeListWrapperW3C(NamedNodeMap attributes, IElementWrapper parent, boolean filterNamespaces) {
        this.attributes = attributes;
        this.parent = parent;
        this.filterNamespaces = filterNamespaces;
    }

    @Override
    public int size() {
        // Every call walks the whole map once, because no count is kept.
        return new AttributeCounter(this.iterator()).size();
    }

    @Override
    public boolean isEmpty() {
        return !this.iterator().hasNext();
    }

    @Override
    public Iterator<IAttributeWrapper> iterator() {
        return new AttributeListIterator(this.attributes, this.parent, this.filterNamespaces);
    }

    @Override
    public IAttributeWrapper getByName(String name) {

        // Compares against getTagName, which is "prefix:local" or just "local". So "p:id" matches
        // a prefixed attribute and plain "id" does not. Returns the first match, or null when
        // nothing matches. A null name throws NullPointerException at equals.
        Iterator<IAttributeWrapper> iterator = this.iterator();
        IAttributeWrapper attribute;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            attribute = iterator.next();
        } while (!name.equals(attribute.getTagName()));

        return attribute;
    }

    @Override
    public IAttributeWrapper getByName(QName qName) {

        // QName equality compares namespace URI and local part but ignores the prefix. So an
        // attribute in the right namespace matches whatever prefix it uses.
        Iterator<IAttributeWrapper> iterator = this.iterator();
        IAttributeWrapper attribute;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            attribute = iterator.next();
        } while (!qName.equals(attribute.getQName()));

        return attribute;
    }
}
