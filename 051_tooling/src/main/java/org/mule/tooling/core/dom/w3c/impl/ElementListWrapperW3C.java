/*
 * Presents a DOM NodeList as a read-only list of element wrappers. It keeps only element nodes and
 * comments whose text contains the studio marker, and skips text, whitespace and all other nodes.
 * Each list operation asks iterator() for a fresh NodeListIterator that walks the NodeList from
 * index 0, so size, get, getByName and indexOf each rescan the list in time linear in its length.
 * Every item returned is built through W3CFactory.wrapLinkedElement with the lookup given at
 * construction. No operation changes the list, and the iterator rejects remove.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ElementListWrapperW3C implements INodeListWrapper<IElementWrapper> {

    private static final class NodeListIterator implements Iterator<IElementWrapper> {

        /**
         * Comments count as list items only when their text contains this marker; any other
         * comment is skipped like a text node.
         */
        private static final String STUDIO_COMMENT = "[STUDIO:\"";
        private int index;
        /**
         * Holds a node that hasNext found but next has not yet returned, so repeated hasNext calls
         * do not advance past it; null means nothing is pending.
         */
        private Node node;
        private NodeList nodeList;
        private ISchemaLocationLookup schemaLocationLookup;

        public NodeListIterator(NodeList nodeList, ISchemaLocationLookup schemaLocationLookup) {
            this.nodeList = nodeList;
            this.schemaLocationLookup = schemaLocationLookup;
        }

        public boolean hasNext() {
            if (node == null) {
                node = findNextElement();
            }

            if (node != null) {
                return true;
            }
            return false;
        }

        /**
         * Returns the pending node if hasNext found one and clears it; otherwise it searches
         * directly. This lets next work without a prior hasNext, and it throws
         * NoSuchElementException once the list is exhausted.
         */
        public IElementWrapper next() {
            IElementWrapper wrapper;
            if (node != null) {
                wrapper = W3CFactory.wrapLinkedElement(node, schemaLocationLookup);
                node = null;
            } else {
                Node nextElement = findNextElement();

                if (nextElement == null) {
                    throw new NoSuchElementException();
                }
                wrapper = W3CFactory.wrapLinkedElement(nextElement, schemaLocationLookup);
            }
            return wrapper;
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove method is not implemented yet!!!");
        }

        /**
         * Advances index past every examined item, matching or not, so the scan never revisits a
         * node. Example: for children text, element a, marker comment, element b it returns a,
         * then the comment, then b, then null.
         */
        private Node findNextElement() {
            Node node = null;
            while (index < nodeList.getLength()) {
                Node item = nodeList.item(index);
                index++;
                if (Node.ELEMENT_NODE == item.getNodeType()) {
                    node = item;
                    break;
                }
                if (Node.COMMENT_NODE == item.getNodeType() && item.getTextContent().contains(STUDIO_COMMENT)) {
                    node = item;
                    break;
                }
            }
            return node;
        }
    }

    private NodeList nodeList;
    private ISchemaLocationLookup schemaLocationLookup;

    protected ElementListWrapperW3C(NodeList nodeList, ISchemaLocationLookup schemaLocationLookup) {
        this.nodeList = nodeList;
        this.schemaLocationLookup = schemaLocationLookup;
    }

    @Override
    public int size() {
        // Counts by walking a fresh iterator to the end, so for the four children above size is 3.
        return new ElementCounter(iterator()).size();
    }

    private static final class ElementCounter {
        private int size = 0;

        public ElementCounter(Iterator<IElementWrapper> iterator) {
            while (iterator.hasNext()) {
                iterator.next();
                size++;
            }
        }

        public int size() {
            return size;
        }
    }

    @Override
    public boolean isEmpty() {

        return !iterator().hasNext();
    }

    @Override
    public IElementWrapper get(final int index) {
        // Positions count only kept items, so in that example get(1) returns the marker comment's
        // wrapper. A negative or too large index returns null rather than throwing.
        int currentIndex = 0;

        for (Iterator<IElementWrapper> iterator = iterator(); iterator.hasNext();) {
            IElementWrapper element = iterator.next();
            if (currentIndex == index) {
                return element;
            }
            ++currentIndex;
        }
        return null;
    }

    @Override
    public Iterator<IElementWrapper> iterator() {
        return new NodeListIterator(nodeList, schemaLocationLookup);
    }

    @Override
    public IElementWrapper getByName(final String attributeName) {
        for (Iterator<IElementWrapper> iterator = iterator(); iterator.hasNext();) {
            IElementWrapper element = iterator.next();
            // Calls equals on the argument, so a null name throws NullPointerException; the first
            // match in list order wins.
            if (attributeName.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    @Override
    public int indexOf(final IElementWrapper elementWrapper) {
        int index = 0;
        for (Iterator<IElementWrapper> iterator = iterator(); iterator.hasNext();) {
            IElementWrapper element = iterator.next();
            // Uses the wrapper's equals, which for element wrappers follows the wrapped Element,
            // so a separately built wrapper of the same node is still found; -1 means no match.
            if (element.equals(elementWrapper)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @Override
    public String toString() {
        return nodeList.toString();
    }

}
