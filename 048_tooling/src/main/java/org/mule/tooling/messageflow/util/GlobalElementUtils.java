/*
 * Decides whether a global element's properties changed after editing in its dialog. areAnyChanges
 * merges the previous read-only properties with the dialog's pre-save snapshot, then compares the
 * updated collection against that merge in stages: top-level counts, then each top-level property
 * and child collection matched by name and equality, and finally the deeper nested collections
 * gathered from both trees and matched by their property lists. Any mismatch returns true at once;
 * false means every stage passed.
 */
package org.mule.tooling.messageflow.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class GlobalElementUtils {

  /**
   * The merge of previous with the dialog's snapshot, not previous alone, is the baseline for the
   * first three checks.
   */
  public static  boolean areAnyChanges(IReadOnlyPropertyCollection previous, PropertyCollection updated,
                                                GlobalElementDialog dialog) {
      PropertyCollection mergedProperties = PropertiesUtils.mergeProperties(previous, dialog.getPropertiesBeforeSave()
          .asPropertyCollection());
      // Differing counts of properties or of child collections already prove a change, so the
      // name-by-name checks below only run on equal sizes.
      if (updated.getProperties().size() != mergedProperties.getProperties().size()
          || updated.getPropertyCollections().size() != mergedProperties.getPropertyCollections().size()) {
        return true;
      }
      for (Property property : updated.getProperties()) {
        // Lookup is by name, so a renamed property is reported as not found and counts as a
        // change.
        IReadOnlyProperty propertyFound = findProperty(mergedProperties.getProperties(), property.getName());
        if (propertyFound == null) {
          return true;
        }
        if (!propertyFound.equals(property)) {
          return true;
        }
      }
      for (PropertyCollection propertyCollection : updated.getPropertyCollections()) {
        PropertyCollection propertyCollectionFound =
            PropertiesUtils.findPropertyCollection(mergedProperties.getPropertyCollections(), propertyCollection.getName());
        if (propertyCollectionFound == null) {
          return true;
        }
        if (!propertyCollectionFound.equals(propertyCollection)) {
          return true;
        }
      }
      // Both lists hold collections two or more levels below the root; the updated side drops
      // erased ones, the previous side keeps all.
      List<PropertyCollection> previousPropertyCollections = getPreviousPropertyCollections(previous);
      List<PropertyCollection> updatedPropertyCollections = getUpdatesPropertyCollections(updated);
      if (previousPropertyCollections.size() != updatedPropertyCollections.size()) { return true; }
      // Matches aren't consumed, so two identical updated collections can both match one previous
      // collection; only the size check above guards the counts.
      for (PropertyCollection updatedPropertyCollection : updatedPropertyCollections) {
        if (!propertyCollectionExisting(updatedPropertyCollection.getProperties(), previousPropertyCollections)) { return true; }
      }
      return false;
    }

  /**
   * Linear scan returning the first property whose name equals propertyName, or null when none
   * matches or the list is empty.
   */
  public static IReadOnlyProperty findProperty(List<? extends IReadOnlyProperty> properties, String propertyName) {
    for (IReadOnlyProperty property : properties) {
      if (property.getName().equals(propertyName)) { return property; }
    }
    return null;
  }

  private static List<PropertyCollection> getPreviousPropertyCollections(IReadOnlyPropertyCollection previous) {

    List<PropertyCollection> previousPropertyCollections = new ArrayList<>();
    PropertyCollection properties = new PropertyCollection();

    // Fills the scratch collection with a converted copy of every descendant of previous, in
    // preorder.
    previousPreorderTraversal(previous, properties);

    // Children of each descendant are taken, so direct children of previous are left out; with no
    // descendants the result stays empty.
    if (properties.getPropertyCollections() != null && properties.getPropertyCollections().size() > 0) {
      for (PropertyCollection propertyCollection : properties.getPropertyCollections()) {
        previousPropertyCollections.addAll(propertyCollection.getPropertyCollections());
      }

      return previousPropertyCollections;
    } else {
      return previousPropertyCollections;
    }
  }

  private static void previousPreorderTraversal(IReadOnlyPropertyCollection previous, PropertyCollection properties) {
    List<IReadOnlyPropertyCollection> pc = previous.getPropertyCollections();
    pc.forEach(item -> {
      // Each child is added before its own subtree is visited; recursion stops at collections
      // without children.
      properties.addPropertyCollection(item.toPropertyCollectionMap().asPropertyCollection());
      previousPreorderTraversal(item, properties);
    });
  }



  private static List<PropertyCollection> getUpdatesPropertyCollections(PropertyCollection updated) {
    final List<PropertyCollection> updatedWithoutErase = new ArrayList<>();

    if (updated.getPropertyCollections() != null && updated.getPropertyCollections().size() > 0) {
      List<PropertyCollection> updatedPropertyCollections = new ArrayList<>();

      updatedPreorderTraversal(updated, updatedPropertyCollections);
      for (PropertyCollection updatedPropertyCollection : updatedPropertyCollections) {
        // Erased collections count as removed, so they are left out before comparing with the
        // previous side.
        if (!updatedPropertyCollection.isErased()) {
          updatedWithoutErase.add(updatedPropertyCollection);
        }
      }
      return updatedWithoutErase;
    } else {
      return updatedWithoutErase;
    }
  }

  /**
   * For each child, adds that child's children and recurses, so the list gets every collection at
   * depth two or more, the same levels the previous side gathers.
   */
  private static void updatedPreorderTraversal(PropertyCollection updated, List<PropertyCollection> updatedPropertyCollections) {

    for (PropertyCollection propertyCollection : updated.getPropertyCollections()) {
      updatedPropertyCollections.addAll(propertyCollection.getPropertyCollections());
      updatedPreorderTraversal(propertyCollection, updatedPropertyCollections);
    }
  }



  private static boolean propertyCollectionExisting(List<Property> properties,
                                                  List<PropertyCollection> previousPropertyCollections) {

    for (PropertyCollection previousPropertyCollection : previousPropertyCollections) {
      // List equality is order-sensitive, so the same properties in another order count as a
      // difference.
      if (properties.equals(previousPropertyCollection.getProperties())) {
        return true;
      }
    }
    return false;
  }
}
