/*
 * Decides whether two metadata structures have the same shape and computes a structural hash for
 * one. Both walks descend through object fields, field values and attributes. Each walk uses a
 * RecursionHandler: a field is pushed before its subtree is visited and popped afterwards, so only
 * the current path is held. Fields the handler reports as recursive are skipped, which is what
 * stops self-referencing types from looping. compareObjects is the tree-node entry point. It
 * unwraps the models of both nodes and starts a comparison with two fresh handlers, one per side.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import java.util.Collection;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.dfl.ui.metadata.RecursionHandler;
import org.mule.tooling.dfl.ui.metadata.RecursiveField;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * Helper class to: 1. Compare two object structures. 2. Calculate hash code for an object structure.
 */
public class StructureManager {

    /**
     * Separate handlers are needed because each side's recursion is tracked along its own path.
     */
    public static boolean compareObjects(GraphicalTreeNode<?> source, GraphicalTreeNode<?> target) {
        MetadataType sourceModel = getModel(source);
        MetadataType targetModel = getModel(target);
        RecursionHandler sourceRecursionHandler = new RecursionHandler();
        RecursionHandler targetRecursionHandler = new RecursionHandler();
        return compareStructures(sourceModel, targetModel, sourceRecursionHandler, targetRecursionHandler);
    }

    /**
     * A node model that is an ObjectFieldType is replaced by its value type. Any other model is
     * cast to MetadataType, and the cast throws ClassCastException if it is not one.
     */
    protected static MetadataType getModel(GraphicalTreeNode<?> source) {
        final Object model = source.getModel();
        return model instanceof ObjectFieldType ? ((ObjectFieldType) model).getValue() : (MetadataType) model;
    }

    protected static boolean isXml(MetadataType targetModel) {
        return MetadataFormat.XML.equals(targetModel.getMetadataFormat());
    }

    /**
     * Calculates a hashValue for an object structure.
     *
     * @param metadataType
     *            the MetadataType.
     * @return the hashValue.
     */
    public static int calculateHash(MetadataType metadataType) {
        // A fresh handler means no field path or cached hashes carry over from earlier calls.
        RecursionHandler recursionHandler = new RecursionHandler();
        return calculateHash(metadataType, recursionHandler);
    }

    /**
     * Calculates a hashValue for an object structure.
     *
     * @param metadataType
     *            the {@link MetadataType}.
     * @param recursionHandler
     *            The recursion handler.
     * @return the hashValue.
     */
    public static int calculateHash(MetadataType metadataType, RecursionHandler recursionHandler) {
        // Uses the usual 31-multiplier scheme starting at 1. Any type that is neither an object
        // nor a field, such as a simple type, hashes to 1.
        int hashValue = 1;
        if (metadataType instanceof ObjectType) {
            Collection<ObjectFieldType> fields = ((ObjectType) metadataType).getFields();
            // The field count is mixed in first, so an empty object hashes to 31*1+0 = 31.
            int property = fields.size();
            hashValue = 31 * hashValue + property;
            for (ObjectFieldType objectFieldType : fields) {
                QName qName = MetadataTypeHelper.toQName(objectFieldType);
                MetadataType objectFieldMetadataType = objectFieldType.getValue();
                RecursiveField recursiveField = recursionHandler.newField(qName, objectFieldMetadataType);
                // A recursive field adds nothing to the hash, so the recursion ends there.
                if (!recursionHandler.isRecursiveStructured(recursiveField)) {
                    recursionHandler.add(recursiveField);
                    int innerHashValue;
                    // The cache is keyed by the field's value type. It holds the hash computed for
                    // a whole field, name included.
                    if (recursionHandler.getMetadataTypeHash(objectFieldMetadataType) != null) {
                        innerHashValue = recursionHandler.getMetadataTypeHash(objectFieldMetadataType);
                    } else {
                        // Hashes the field rather than its value, so the field name is mixed in
                        // through the ObjectFieldType branch below.
                        innerHashValue = calculateHash(objectFieldType, recursionHandler);
                        // Simple values are not cached, because hashing them only yields the
                        // constant 1.
                        if (!(objectFieldMetadataType instanceof SimpleType)) {
                            recursionHandler.store(objectFieldMetadataType, innerHashValue);
                        }
                    }
                    // Fields are mixed in iteration order, so the same fields in a different order
                    // give a different hash. For example, an object with one field whose simple
                    // value hashes to 1 and whose name hashes to h gives 31*32 + (31*(31+h)+1) =
                    // 1954+31h.
                    hashValue = 31 * hashValue + innerHashValue;
                    // The pop keeps the handler holding only the current path, so sibling fields
                    // with the same type are not taken as recursive.
                    recursionHandler.remove(recursiveField);
                }
            }
            return hashValue;
        }
        if (metadataType instanceof ObjectFieldType) {
            ObjectFieldType objectFieldType = (ObjectFieldType) metadataType;
            QName fieldName = MetadataTypeHelper.toQName(objectFieldType);
            // A null field name contributes 0 instead of throwing.
            hashValue = 31 * hashValue + (fieldName == null ? 0 : fieldName.hashCode());
            MetadataType objectFieldMetadataType = objectFieldType.getValue();
            int innerHashValue = calculateHash(objectFieldMetadataType, recursionHandler);
            hashValue = 31 * hashValue + innerHashValue;
            return hashValue;
        }
        return hashValue;
    }

    /**
     * Covers Java-to-Java, object-to-object, simple-to-simple, field-to-field and
     * attribute-to-attribute pairs. Any other combination of kinds yields false.
     */
    public static boolean compareStructures(MetadataType sourceType, MetadataType targetType, RecursionHandler sourceRecursionHandler, RecursionHandler targetRecursionHandler) {
        boolean sameStructure = false;
        // For two Java models only the class identity matters, as decided by MappingUtils; their
        // fields are not walked.
        if (MetadataFormat.JAVA.equals(sourceType.getMetadataFormat()) && MetadataFormat.JAVA.equals(targetType.getMetadataFormat())) {
            sameStructure = MappingUtils.isSameJavaClass(sourceType, targetType);
        } else if (sourceType instanceof ObjectType && targetType instanceof ObjectType) {
            Collection<ObjectFieldType> sourceFields = ((ObjectType) sourceType).getFields();
            Collection<ObjectFieldType> targetFields = ((ObjectType) targetType).getFields();
            // Objects with different field counts fail here without any field walk, and flow to
            // the final return with false.
            sameStructure = sourceFields.size() == targetFields.size();
            if (sameStructure) {
                // Matching ignores field order: each source field only needs an equal counterpart
                // somewhere among the target fields. A target field may match more than one source
                // field.
                for (ObjectFieldType sourceField : sourceFields) {
                    QName sourceQName = MetadataTypeHelper.toQName(sourceField);
                    MetadataType sourceMetaDataModel = sourceField.getValue();
                    RecursiveField sourceRecursiveField = sourceRecursionHandler.newField(sourceQName, sourceMetaDataModel);
                    // A source field seen as recursive is skipped and does not cause a mismatch.
                    if (!sourceRecursionHandler.isRecursiveStructured(sourceRecursiveField)) {
                        sourceRecursionHandler.add(sourceRecursiveField);
                        boolean isEqual = false;
                        for (ObjectFieldType targetField : targetFields) {
                            QName targetQName = MetadataTypeHelper.toQName(targetField);
                            MetadataType targetMetaDataModel = targetField.getValue();
                            RecursiveField targetRecursiveField = targetRecursionHandler.newField(targetQName, targetMetaDataModel);
                            // Recursive target fields cannot serve as matches for the current
                            // source field.
                            if (targetRecursionHandler.isRecursiveStructured(targetRecursiveField)) {
                                continue;
                            }
                            targetRecursionHandler.add(targetRecursiveField);
                            // When both fields point to the same value object, they match without
                            // a deeper comparison. Otherwise the fields are compared through the
                            // ObjectFieldType branch, so names must match as well as values.
                            isEqual = sourceMetaDataModel == targetMetaDataModel ? true : compareStructures(sourceField, targetField, sourceRecursionHandler, targetRecursionHandler);
                            targetRecursionHandler.remove(targetRecursiveField);
                            if (isEqual) {
                                break;
                            }
                        }
                        sourceRecursionHandler.remove(sourceRecursiveField);
                        // One source field with no match ends the whole comparison with false,
                        // after its handler entry has been popped.
                        if (!isEqual) {
                            sameStructure = false;
                            return sameStructure;
                        }
                    }
                }
                return sameStructure;
            }
        } else if (sourceType instanceof SimpleType && targetType instanceof SimpleType) {
            // Simple types match only when they have the same concrete class, so two StringTypes
            // match but a StringType and a NumberType do not.
            sameStructure = sourceType.getClass().equals(targetType.getClass());
        } else if (sourceType instanceof ObjectFieldType && targetType instanceof ObjectFieldType) {
            ObjectFieldType sourceField = (ObjectFieldType) sourceType;
            ObjectFieldType targetField = (ObjectFieldType) targetType;
            QName sourceQName = MetadataTypeHelper.toQName(sourceField);
            QName targetQName = MetadataTypeHelper.toQName(targetField);
            MetadataType sourceFieldModel = sourceField.getValue();
            MetadataType targetFieldModel = targetField.getValue();
            // QName.equals is called on the source name, so a null source name would throw a
            // NullPointerException. The value comparison runs only when the names are equal.
            sameStructure = sourceQName.equals(targetQName) && compareStructures(sourceFieldModel, targetFieldModel, sourceRecursionHandler, targetRecursionHandler);
        } else if (sourceType instanceof AttributeFieldType && targetType instanceof AttributeFieldType) {
            AttributeFieldType sourceField = (AttributeFieldType) sourceType;
            AttributeFieldType targetField = (AttributeFieldType) targetType;
            QName sourceQName = MetadataTypeHelper.toQName(sourceField);
            QName targetQName = MetadataTypeHelper.toQName(targetField);
            MetadataType sourceFieldModel = sourceField.getValue();
            MetadataType targetFieldModel = targetField.getValue();
            sameStructure = sourceQName.equals(targetQName) && compareStructures(sourceFieldModel, targetFieldModel, sourceRecursionHandler, targetRecursionHandler);
        }
        return sameStructure;
    }

}
