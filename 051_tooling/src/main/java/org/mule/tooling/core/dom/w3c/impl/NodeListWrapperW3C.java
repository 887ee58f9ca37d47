/*
 * Presents a DOM NodeList as a read-only list of node wrappers covering element, text, CDATA and
 * comment nodes, and skips every other node type. Each operation creates a fresh NodeListIterator
 * starting at index 0, so size, get, getByName and indexOf rescan the list in linear time. The
 * iterator chooses the W3CFactory call by node type, so elements, character data and comments come
 * back through different factory methods. Whitespace-only text nodes are kept and count toward
 * size and positions.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.lang.ArrayUtils;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class NodeListWrapperW3C implements INodeListWrapper<INodeWrapper> {

    private static final class NodeListIterator implements Iterator<INodeWrapper> {

        private int index;
        /**
         * Node found by hasNext and not yet returned; null means the next call must search.
         */
        private Node node;
        private NodeList nodeList;
        private ISchemaLocationLookup schemaLocationLookup;
        /**
         * Node types the list exposes; findNextElement skips anything else, such as processing
         * instructions or entity references, and each type listed here has its own branch in wrap.
         */
        private static final int[] TYPES = { Node.ELEMENT_NODE, Node.TEXT_NODE, Node.CDATA_SECTION_NODE, Node.COMMENT_NODE };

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
         * Works with or without a prior hasNext and throws NoSuchElementException when no kept
         * node remains.
         */
        public INodeWrapper next() {
            final INodeWrapper wrapper;
            if (node != null) {
                wrapper = wrap(node);
                node = null;
            } else {
                Node nextElement = findNextElement();

                if (nextElement == null) {
                    throw new NoSuchElementException();
                }
                wrapper = wrap(nextElement);
            }
            return wrapper;
        }

        private INodeWrapper wrap(Node nextElement) {
            final INodeWrapper wrapper;
            // Branches on node type and casts, so each kind of node reaches the matching
            // W3CFactory call with its specific DOM type.
            switch (nextElement.getNodeType()) {
                case Node.ELEMENT_NODE:
                    wrapper = W3CFactory.wrapLinkedElement((Element) nextElement, schemaLocationLookup);
                    break;
                case Node.TEXT_NODE:
                    wrapper = W3CFactory.wrapElement((Text) nextElement, schemaLocationLookup);
                    break;
                case Node.CDATA_SECTION_NODE:
                    wrapper = W3CFactory.wrapElement((CDATASection) nextElement, schemaLocationLookup);
                    break;
                case Node.COMMENT_NODE:
                    wrapper = W3CFactory.wrapCommentNode((Comment) nextElement, schemaLocationLookup);
                    break;
                default:
                    wrapper = null;
                    break;
            }
            return wrapper;
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove method is not implemented yet!!!");
        }

        private Node findNextElement() {
            Node node = null;
            while (index < nodeList.getLength()) {
                Node item = nodeList.item(index);
                index++;
                // index moves past every examined item. Example: for element, processing
                // instruction, whitespace text, comment, the list yields three wrappers, so size
                // is 3 and get(1) is the text node.
                if (ArrayUtils.contains(TYPES, item.getNodeType())) {
                    node = item;
                    break;
                }
            }
            return node;
        }
    }

    private NodeList nodeList;
    private ISchemaLocationLookup schemaLocationLookup;

    protected NodeListWrapperW3C(NodeList nodeList, ISchemaLocationLookup schemaLocationLookup) {
        this.nodeList = nodeList;
        this.schemaLocationLookup = schemaLocationLookup;
    }

    @Override
    public int size() {
        // Walks a full iteration to count, so size costs as much as traversing the list.
        return new ElementCounter(iterator()).size();
    }

    private static final class ElementCounter {
        private int size = 0;

        public ElementCounter(Iterator<INodeWrapper> iterator) {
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
    public INodeWrapper get(final int index) {
        // A negative or too large index returns null rather than throwing.
        int currentIndex = 0;

        for (Iterator<INodeWrapper> iterator = iterator(); iterator.hasNext();) {
            INodeWrapper element = iterator.next();
            if (currentIndex == index) {
                return element;
            }
            ++currentIndex;
        }
        return null;
    }

    @Override
    public Iterator<INodeWrapper> iterator() {
        return new NodeListIterator(nodeList, schemaLocationLookup);
    }

    @Override
    public INodeWrapper getByName(final String attributeName) {
        for (Iterator<INodeWrapper> iterator = iterator(); iterator.hasNext();) {
            INodeWrapper element = iterator.next();
            // Calls equals on the argument, so a null name throws NullPointerException; each node
            // type is compared through its own wrapper's getName.
            if (attributeName.equals(element.getName())) {
                return element;
            }
        }
        return null;
    }

    @Override
    public int indexOf(final INodeWrapper elementWrapper) {
        int index = 0;
        for (Iterator<INodeWrapper> iterator = iterator(); iterator.hasNext();) {
            INodeWrapper element = iterator.next();
            // Relies on the wrappers' equals, which for element wrappers follows the wrapped
            // Element, so a separately built wrapper of the same node can match; -1 when none
            // does.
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
