/*
 * Holds state while walking a metadata structure that may be recursive. An insertion-ordered set
 * holds the fields on the current path and is used to detect a field being revisited and to build
 * dotted paths. A by-reference cache holds hashes already computed per MetadataType.
 */
package org.mule.tooling.dfl.ui.metadata;

import com.google.common.collect.Sets;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;

public class RecursionHandler {

  private LinkedHashSet<RecursiveField> fields;
  /**
   * IdentityHashMap compares keys by reference, so equal but distinct type instances get separate
   * entries.
   */
  private Map<MetadataType, Integer> hashes;

  public RecursionHandler() {
    fields = Sets.newLinkedHashSet();
    hashes = new IdentityHashMap<MetadataType, Integer>();
  }

  /**
   * Copies both collections so a branch can add fields or hashes without changing the handler it
   * came from.
   */
  public RecursionHandler(RecursionHandler recursionHandler) {
    fields = Sets.newLinkedHashSet(recursionHandler.fields);
    hashes = new IdentityHashMap<MetadataType, Integer>(recursionHandler.hashes);
  }

  public void add(RecursiveField field) {
    fields.add(field);
  }

  public boolean isRecursiveStructured(RecursiveField field) {
    return fields.contains(field);
  }

  public void remove(RecursiveField field) {
    fields.remove(field);
  }

  /**
   * Joins the tracked field names in insertion order with dots and appends fieldName; fields a and
   * b with fieldName c give a.b.c.
   */
  public String buildCanonicalPathAt(QName fieldName) {
    StringBuilder sb = new StringBuilder("");
    for (RecursiveField recursiveField : fields) {
      sb.append(recursiveField.getName());
      sb.append(".");
    }
    sb.append(fieldName);
    return sb.toString();
  }

  public RecursiveField newField(QName name, MetadataType metadataType) {
    return new RecursiveField(name, MetadataTypeHelper.getLabel(metadataType), metadataType);
  }

  public void store(MetadataType metadataType, int innerHashValue) {
    hashes.put(metadataType, innerHashValue);
  }

  public Integer getMetadataTypeHash(MetadataType metadataType) {
    return hashes.get(metadataType);
  }
}
