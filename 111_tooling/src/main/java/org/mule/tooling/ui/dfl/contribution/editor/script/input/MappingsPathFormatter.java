/*
 * Builds display labels for graphical mappings from the dotted field path of each mapping's
 * right-side tree item. formatOutputPaths turns each item into a Path by walking up its parents
 * while they hold object-field nodes. It sorts the paths in a TreeMap, shorter paths first and
 * then alphabetically. Each path is then shortened to about MAX_LENGTH characters, keeping the
 * innermost names. The resulting LinkedHashMap keeps that sorted order for display.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class MappingsPathFormatter {

    /**
     * Character budget passed to formatAsString for every label.
     */
    private static final int MAX_LENGTH = 80;

    public static class Path implements Comparable<Path>, Iterable<String> {

        private List<String> items;

        public Path(List<String> items) {
            this.items = items;
        }

        /**
         * Orders by depth first, then by dotted text. For example, "a.b" sorts before "a.b.c", and
         * "a.b" before "a.c". Paths that compare equal are the same TreeMap key.
         */
        public int compareTo(Path o) {
            int result = this.items.size() - o.items.size();

            return result == 0 ? this.toString().compareTo(o.toString()) : result;
        }

        public String toString() {
            StringBuilder buff = new StringBuilder();
            Iterator<String> iter = this.items.iterator();
            while (iter.hasNext()) {
                buff.append(iter.next());
                if (iter.hasNext()) {
                    buff.append(".");
                }
            }
            return buff.toString();
        }

        private static Path from(TreeItem item) {
            LinkedList<String> items = new LinkedList<String>();

            ObjectFieldType field = null;
            // Stops at the first item that is not an object field, so the path covers only the
            // unbroken chain of fields above the item. addFirst keeps root-to-leaf order. If the
            // item itself is not a field, the path is empty.
            while ((field = fieldFrom(item)) != null) {
                items.addFirst(field.getKey().getName().getLocalPart());
                item = item.getParentItem();
            }

            return new Path(items);
        }

        private static ObjectFieldType fieldFrom(TreeItem item) {
            if (item.getData() instanceof GraphicalTreeNode && ((GraphicalTreeNode) item.getData())
                                                                                        .getModel() instanceof ObjectFieldType) {
                return (ObjectFieldType) ((GraphicalTreeNode) item.getData())
                                                                             .getModel();
            }
            return null;
        }

        @Override
        public Iterator<String> iterator() {
            // Iterates leaf first, from the end of the list backwards, so formatAsString can build
            // the label from the innermost name outward.
            ListIterator<String> listIterator = items.listIterator(items.size());
            return new Iterator<String>() {
                @Override
                public boolean hasNext() {
                    return listIterator.hasPrevious();
                }

                @Override
                public String next() {
                    return listIterator.previous();
                }
            };
        }

        public String formatAsString(int maxLength) {
            Iterator<String> iter = this.iterator();
            // The path must hold at least one name, because next() on an empty path throws.
            String text = iter.next();
            // Three characters are held back from the budget. For example, a budget of 80 and a
            // leaf "name" leave 73.
            int charsLeft = maxLength - text.length() - 3;

            while (iter.hasNext() && charsLeft > 0) {
                String current = iter.next();
                // If the next name uses up the rest of the budget and more than 4 characters
                // remain, it is abbreviated with a trailing "..." and prepended without a dot, and
                // the loop ends. For example, with 6 left, "customerAddress" becomes "cus...".
                if ((charsLeft - current.length()) <= 0 && charsLeft > 4) {
                    // cannot fit with dots
                    // if not under threshold
                    current = StringUtils.abbreviate(current, charsLeft);
                    text = current + text;
                    charsLeft = 0;
                }

                // Otherwise the name is prepended with a dot, costing its length plus 1. With 4 or
                // fewer characters left, a name that does not fit is still prepended whole, so the
                // label can exceed the budget. For example, 3 left and "abcdef" gives -4, which
                // ends the loop.
                if (charsLeft > 0) {
                    text = current + "." + text;
                    charsLeft -= current.length() + 1;
                }
            }

            return text;
        }

    }

    /**
     * Mappings whose paths compare equal collapse to one entry, and the later mapping wins. Labels
     * that become identical after shortening also overwrite each other in the result map.
     */
    public static Map<String, ITreeGraphicalMapping> formatOutputPaths(Collection<ITreeGraphicalMapping> mappingsFromSelection) {
        SortedMap<Path, ITreeGraphicalMapping> pathsAndMappings = new TreeMap<Path, ITreeGraphicalMapping>();
        for (ITreeGraphicalMapping mapping : mappingsFromSelection) {
            TreeItem rightTreeItem = mapping.getRightItem().getTreeItem();
            pathsAndMappings.put(Path.from(rightTreeItem), mapping);
        }

        Map<String, ITreeGraphicalMapping> result = new LinkedHashMap<String, ITreeGraphicalMapping>();
        for (Map.Entry<Path, ITreeGraphicalMapping> pathAndMapping : pathsAndMappings.entrySet()) {
            result.put(pathAndMapping.getKey().formatAsString(MAX_LENGTH), pathAndMapping.getValue());
        }

        return result;
    }
}
