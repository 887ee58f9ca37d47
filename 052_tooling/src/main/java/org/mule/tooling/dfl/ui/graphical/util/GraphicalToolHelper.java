/*
 * Resolves mapping references against the SWT tree items of a graphical mapping tree, and derives
 * variable names from those references. Each reference is a list of path segments. The public
 * lookups take that list, may skip leading segments, and pass it to private recursive walkers. A
 * walker matches the first segment against each item's node through compareNode and checkNode,
 * removes that segment from the list it was given, and descends into the matched item's children.
 * References whose first segment is vars or attributes are searched from the top-level items.
 * Other references default to the first target item, which is treated as the payload.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.swt.widgets.TreeItem;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingReference;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.CustomResourceTreeViewer;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public final class GraphicalToolHelper {

  /**
   * Prepended to a derived name that DFLModelHelper.requiresQuotes still flags after the name has
   * been cleaned up.
   */
  private static final String VARIABLE_PREFIX_FOR_INVALID_NAMES = "v";
  /**
   * First-segment names that separate payload references from references into the vars and
   * attributes roots.
   */
  private static final QName PAYLOAD = new QName("payload");
  private static final QName ATTRIBUTES = new QName("attributes");
  private static final QName VARS = new QName("vars");

  private GraphicalToolHelper() {
    // noop
  }

  /**
   * Builds the name from the local part of the last segment in four steps: special characters
   * removed, lower camel case applied, quotes removed, then singularized. A result that still
   * requires quotes gets the "v" prefix, and checkVariableName then checks it against names
   * already in scope. A reference with no segments makes getLast throw NoSuchElementException.
   */
  public static String resolveVariableName(TargetInformation targetInformation, AbstractReference reference) {
    String lastSegmentName = reference.getSegments().getLast().getQName().getLocalPart();
    lastSegmentName = DFLModelHelper.removeSpecialCharacters(lastSegmentName);
    lastSegmentName = Inflector.INSTANCE.lowerCamelCase(lastSegmentName);
    lastSegmentName = DFLModelHelper.removeQuotes(lastSegmentName);
    String variableName = Inflector.INSTANCE.singularize(lastSegmentName);
    if (DFLModelHelper.requiresQuotes(variableName)) {
      variableName = VARIABLE_PREFIX_FOR_INVALID_NAMES + variableName;
    }
    return checkVariableName(targetInformation, variableName);
  }

  /**
   * A null node yields false before checkNode can dereference it. Item data can be null, as the
   * dummy check in findGraphicalTreeItem shows.
   */
  public static boolean compareNode(GraphicalTreeNode<?> node, QName qName) {
    boolean matchElement = false;

    if (node != null) {
      matchElement = checkNode(node, qName);
    }
    return matchElement;
  }

  /**
   * QName equality compares namespace URI and local part, so a key with a namespace does not match
   * a bare name.
   */
  public static boolean compareKey(Key key, QName qName) {
    return DFLModelHelper.toQName(key).equals(qName);
  }

  /**
   * Returns the first target item unless the first segment is vars or attributes. In that case the
   * whole path, root segment included, is walked from the top-level items, and the result is null
   * when nothing matches. Requires at least one target item, otherwise targetItems[0] throws.
   */
  public static TreeItem findRootItem(TreeItem[] targetItems, IMappingInfo mappingContainer) {
    TreeItem result = targetItems[0];
    Optional<? extends AbstractReference> mappingReference = mappingContainer.getReference();
    if (mappingReference.isPresent()) {
      AbstractReference reference = mappingReference.get();
      LinkedList<ISegment> segments = reference.getSegments();
      if (!segments.isEmpty()) {
        ISegment firstSegment = segments.getFirst();
        QName qName = firstSegment.getQName();
        if (VARS.equals(qName) || ATTRIBUTES.equals(qName)) {
          result = findTreeItem(targetItems, segments);
        }
      }
    }

    return result;
  }

  /**
   * An absent reference or an empty segment list counts as payload. Otherwise the result is true
   * only when the first segment is payload.
   */
  public static boolean isPayloadReference(IMappingReference mappingContainer) {
    boolean isPayloadReference = true;

    Optional<? extends AbstractReference> mappingReference = mappingContainer.getReference();
    if (mappingReference.isPresent()) {
      AbstractReference reference = mappingReference.get();
      LinkedList<ISegment> segments = reference.getSegments();
      if (!segments.isEmpty()) {
        ISegment currentSegment = segments.getFirst();
        QName qName = currentSegment.getQName();
        isPayloadReference = PAYLOAD.equals(qName);
      }
    }
    return isPayloadReference;
  }

  /**
   * Starts from the XML check of the first target item. A vars or attributes reference instead
   * resets the result to false and uses the XML check of the child named by its second segment,
   * found under the top-level item for the root. When that item or child is missing, the answer is
   * false rather than the payload's.
   */
  public static boolean checkXMLType(IMappingReference mappingContainer, TreeItem[] targetItems) {

    TreeItem payloadItem = targetItems[0];
    boolean result = TreeViewerHelper.checkXMLType(payloadItem);

    Optional<? extends AbstractReference> mappingReference = mappingContainer.getReference();
    if (mappingReference.isPresent()) {
      AbstractReference reference = mappingReference.get();
      LinkedList<ISegment> segments = reference.getSegments();
      if (!segments.isEmpty()) {
        ISegment currentSegment = segments.getFirst();
        QName qName = currentSegment.getQName();
        if (VARS.equals(qName) || ATTRIBUTES.equals(qName)) {
          result = false;
          // Removes the root segment from the list returned by getSegments, so the getFirst call
          // further down yields the variable's segment.
          segments.removeFirst();

          if (!segments.isEmpty()) {

            TreeItem variableItem = null;

            // The loop does not stop on a hit, so when several top-level items match the root
            // name, the last one is used. The child loop below behaves the same way.
            for (TreeItem treeItem : targetItems) {
              if (compareNode((GraphicalTreeNode<?>) treeItem.getData(), qName)) {
                variableItem = treeItem;
              }
            }

            if (variableItem != null) {

              currentSegment = segments.getFirst();
              qName = currentSegment.getQName();
              for (TreeItem currentItem : variableItem.getItems()) {

                GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) currentItem.getData();
                boolean matchElement = compareNode(node, qName);

                if (matchElement) {
                  result = TreeViewerHelper.checkXMLType(currentItem);
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  public static TreeItem findTreeItem(IMappingReference element, TreeItem[] treeItems) {
    return GraphicalToolHelper.findTreeItem(element, treeItems, 0);
  }

  /**
   * Skips the first currentSegment segments by copying the tail, e.g. [payload, order, id] with 1
   * becomes [order, id]. With 0, the list from getSegments itself is handed to the walker, which
   * removes segments from it. A currentSegment above the segment count makes subList throw
   * IndexOutOfBoundsException. Returns null for an absent, empty or unmatched reference.
   */
  public static TreeItem findTreeItem(IMappingReference element, TreeItem[] treeItems, int currentSegment) {
    TreeItem treeItem = null;
    Optional<? extends AbstractReference> reference = element.getReference();
    if (reference.isPresent()) {
      AbstractReference abstractReference = reference.get();
      LinkedList<ISegment> segments = abstractReference.getSegments();
      if (!segments.isEmpty()) {
        if (currentSegment > 0) {
          segments = new LinkedList<>(segments.subList(currentSegment, segments.size()));
        }
        treeItem = findTreeItem(treeItems, segments);
      }
    }
    return treeItem;
  }

  public static GraphicalTreeItem findGraphicalTreeItem(IMappingReference element, CustomResourceTreeViewer treeViewer,
                                                        TreeItem[] treeItems) {
    return findGraphicalTreeItem(element, treeViewer, treeItems, 0);
  }

  /**
   * Same segment handling as findTreeItem. The result can also describe a model node that has no
   * tree item of its own, and empty() is returned when nothing matches.
   */
  public static GraphicalTreeItem findGraphicalTreeItem(IMappingReference element, CustomResourceTreeViewer treeViewer,
                                                        TreeItem[] treeItems, int currentSegment) {
    GraphicalTreeItem graphicalTreeItem = GraphicalTreeItem.empty();
    Optional<? extends AbstractReference> reference = element.getReference();
    if (reference.isPresent()) {
      AbstractReference abstractReference = reference.get();
      LinkedList<ISegment> segments = abstractReference.getSegments();
      if (!segments.isEmpty()) {
        if (currentSegment > 0) {
          segments = new LinkedList<>(segments.subList(currentSegment, segments.size()));
        }
        graphicalTreeItem = findGraphicalTreeItem(treeViewer, treeItems, segments);
      }
    }
    return graphicalTreeItem;
  }

  /**
   * When isXML is set, looks among the item's children for the "text()" attribute node. If it's found, it is returned.
   * Otherwise the item is returned.
   *
   * @param item  graphical tree item
   * @param isXML flag to control this logic
   * @return the node's text node, or the item itself.
   */
  public static TreeItem findTextNode(TreeItem item, boolean isXML) {
    TreeItem result = item;
    if (item != null && isXML) {
      // Every child is checked, so if several text() attribute children exist, the last one wins.
      for (TreeItem treeItem : item.getItems()) {
        if (treeItem.getData() instanceof GraphicalTreeNode) {
          GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) treeItem.getData();
          if (node.getModel() instanceof AttributeFieldType) {
            AttributeFieldType field = (AttributeFieldType) node.getModel();
            if ("text()".equals(field.getKey().getName().getLocalPart())) {
              result = treeItem;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * The id is used when present, and the label when the id is null.
   */
  public static QName toQName(GraphicalTreeNode<?> node) {
    return new QName(node.getId() != null ? node.getId() : node.getLabel());
  }

  /**
   * Example with segments [vars, customer, name]: the item matching vars is found, vars is
   * removed, and the search recurses into that item's children with [customer, name]. On the last
   * remaining segment, the matching item itself is returned. The treeItem == null guard stops
   * matching once a result is set.
   */
  private static TreeItem findTreeItem(TreeItem[] targetItems, LinkedList<ISegment> segments) {
    TreeItem treeItem = null;

    if (!segments.isEmpty()) {
      ISegment segment = segments.getFirst();
      QName qName = new QName(segment.toString());

      for (TreeItem currentTreeItem : targetItems) {
        if (treeItem == null) {
          GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) currentTreeItem.getData();
          boolean matchElement = compareNode(node, qName);
          if (matchElement && ((segments.size() - 1) > 0)) {
            segments.removeFirst();
            treeItem = findTreeItem(currentTreeItem.getItems(), segments);
          } else if (matchElement) {
            treeItem = currentTreeItem;
          }
        }
      }
    }
    return treeItem;
  }

  /**
   * The empty sentinel reports isDisposed() as true, which makes it the "not found yet" test, so
   * the first match ends further matching. A match on a real item is reachable. For an item with
   * null data, the parent item's raw model children are searched through the viewer instead, and
   * any match found there is anchored to the parent item as not reachable.
   */
  private static GraphicalTreeItem findGraphicalTreeItem(CustomResourceTreeViewer treeViewer, TreeItem[] targetItems,
                                                         LinkedList<ISegment> segments) {
    GraphicalTreeItem graphicalTreeItem = GraphicalTreeItem.empty();

    if (!segments.isEmpty()) {
      ISegment segment = segments.getFirst();
      QName qName = new QName(segment.toString());

      for (TreeItem currentTreeItem : targetItems) {
        boolean isDummy = currentTreeItem.getData() == null;
        if (isDummy) {
          TreeItem parentTreeItem = currentTreeItem.getParentItem();
          GraphicalTreeNode<?> parentNode = (GraphicalTreeNode<?>) parentTreeItem.getData();
          Object[] children = treeViewer.getRawChildren(parentNode);
          for (Object childNode : children) {
            GraphicalTreeNode<?> currentNode = (GraphicalTreeNode<?>) childNode;
            if (graphicalTreeItem.isDisposed()) {
              boolean matchElement = compareNode(currentNode, qName);
              if (matchElement && ((segments.size() - 1) > 0)) {
                segments.removeFirst();
                Object[] childrenByNode = treeViewer.getRawChildren(currentNode);
                // This cast succeeds only if getRawChildren returns an array created as
                // GraphicalTreeNode[]. A plain Object[] throws ClassCastException.
                graphicalTreeItem = findGraphicalTreeItem(treeViewer, parentTreeItem,
                                                          (GraphicalTreeNode<?>[]) childrenByNode, segments);
              } else if (matchElement) {
                graphicalTreeItem = GraphicalTreeItem.of(parentTreeItem, currentNode, false);
              }
            }
          }
        } else if (graphicalTreeItem.isDisposed()) {
          GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) currentTreeItem.getData();
          boolean matchElement = compareNode(node, qName);
          if (matchElement && ((segments.size() - 1) > 0)) {
            segments.removeFirst();
            graphicalTreeItem = findGraphicalTreeItem(treeViewer, currentTreeItem.getItems(), segments);
          } else if (matchElement) {
            graphicalTreeItem = GraphicalTreeItem.of(currentTreeItem, node, true);
          }
        }
      }
    }
    return graphicalTreeItem;
  }

  /**
   * Walks raw model nodes beneath a single tree item. Each match, at any depth, is reported
   * against that same parent item and marked not reachable, because no tree item of its own is
   * passed down.
   */
  private static GraphicalTreeItem findGraphicalTreeItem(CustomResourceTreeViewer treeViewer, TreeItem parent,
                                                         GraphicalTreeNode<?>[] currentNodes, LinkedList<ISegment> segments) {
    GraphicalTreeItem graphicalTreeItem = GraphicalTreeItem.empty();

    if (!segments.isEmpty()) {
      ISegment segment = segments.getFirst();
      QName qName = new QName(segment.toString());

      for (GraphicalTreeNode<?> currentNode : currentNodes) {
        if (graphicalTreeItem.isDisposed()) {
          GraphicalTreeNode<?> node = currentNode;
          boolean matchElement = compareNode(node, qName);
          if (matchElement && ((segments.size() - 1) > 0)) {
            segments.removeFirst();
            Object[] childrenByNode = treeViewer.getRawChildren(currentNode);
            graphicalTreeItem = findGraphicalTreeItem(treeViewer, parent,
                                                      (GraphicalTreeNode<?>[]) childrenByNode, segments);
          } else if (matchElement) {
            graphicalTreeItem = GraphicalTreeItem.of(parent, node, false);
          }
        }
      }
    }
    return graphicalTreeItem;
  }

  /**
   * The context variable names and the container inputs together form the names the candidate is
   * checked against by DFLModelHelper.verifyName.
   */
  private static String checkVariableName(TargetInformation targetInformation, String variableName) {
    TargetContainer targetContainer = targetInformation.getTargetContainer();
    List<String> existingNames = Lists.newArrayList(targetContainer.getContextVariables().keySet());
    existingNames.addAll(targetContainer.getInputs());
    return DFLModelHelper.verifyName(existingNames, variableName);
  }

  private static boolean checkNode(GraphicalTreeNode<?> node, QName qName) {
    boolean matchElement = false;
    String data = qName.getLocalPart();
    Object model = findModel(node.getModel());
    data = DFLModelHelper.removeQuotes(data);
    if (model instanceof AttributeFieldType) {
      AttributeFieldType field = (AttributeFieldType) node.getModel();
      QName fieldQName = MetadataTypeHelper.toQName(field);
      String fieldName = DFLModelHelper.removeQuotes(fieldQName.getLocalPart());
      matchElement = ("@" + fieldName).equals(data);
    } else if (model instanceof ObjectFieldType) {
      ObjectFieldType field = (ObjectFieldType) node.getModel();
      QName fieldQName = MetadataTypeHelper.toQName(field);
      String fieldName = DFLModelHelper.removeQuotes(fieldQName.getLocalPart());
      matchElement = fieldName.equals(data);
    } else if (model instanceof ObjectType | model instanceof SimpleType) {
      // The comparison ignores case, e.g. a segment payload matches a node labelled Payload when
      // the node has no id.
      matchElement = node.getId() != null ? node.getId().equalsIgnoreCase(data) : node.getLabel().equalsIgnoreCase(data);
    }
    return matchElement;
  }

  /**
   * Recurses through nested arrays, so an array of arrays of objects yields the object type.
   */
  private static Object findModel(Object model) {
    if (model instanceof ArrayType) {
      return findModel(((ArrayType) model).getType());
    }
    return model;
  }
}
