/*
 * Builds editor model elements for global configurations and for nested types from metadata,
 * caching each one in the Context by id so later requests reuse the same instance. Both factories
 * return a bare element when the syntax comes from another namespace. They only fill in, register
 * and recurse into fields when the syntax belongs to the current namespace. Fields are added by
 * visiting the metadata type: only object types reach BaseEditorElementFactory.processPojoFields,
 * which writes into the element's child list. The object store extension is applied from the
 * type's first stereotype, for globals only inside the current-namespace branch.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.declaration.type.annotation.StereotypeTypeAnnotation;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.NameEditor;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.parameter.BaseEditorElementFactory;
import org.mule.tooling.internal.extension.api.parameter.MuleStereotypes;

public class ElementFactory {

    private ElementFactory() {
    }

    /**
     * The global's id is the DSL element name, so types sharing an element name resolve to the
     * same cached Global. Elements from other namespaces are never registered, so repeated calls
     * for them build a new shell each time, with only id, versions, category and caption set.
     */
    public static Global getOrCreateGlobalFrom(Context context, DslElementSyntax globalDsl, MetadataType metadataType) {
        String globalId = globalDsl.getElementName();
        if (context.containsGlobal(globalId)) {
            return context.getGlobal(globalId);
        }
        String globalIdCaption = EditorGeneratorUtils.getCaption(globalId);
        Global globalElement = new Global();
        globalElement.setLocalId(globalId);
        globalElement.setVersions("[4.0,10.0]");
        globalElement.setCategory("org.mule.tooling.globalCategory.componentConfigurations");
        globalElement.setCaption(globalIdCaption);

        if (context.belongsToCurrentNamespace(globalDsl)) {
            setExtendsElementIfRequired(metadataType, globalElement);
            globalElement.setDescription(String.format("Global %s configuration", globalIdCaption));
            EditorGeneratorUtils.setIcons(context.getModuleId(), globalElement, context.getNamespace());

            // The layout is one General attribute category. It holds a Basic Settings group with
            // the name editor, followed by a group named after the global that receives the type's
            // fields.
            AttributeCategory attributeCategory = new AttributeCategory();
            attributeCategory.setDescription("General Settings");
            attributeCategory.setCaption("General");

            Group group = EditorGeneratorUtils.createGroupWith("basicGenericProperties", "Basic Settings");
            NameEditor name = EditorGeneratorUtils
                    .createNameEditorWithDescription(String.format("Give a name to this %s so it can be later referenced.", globalIdCaption));
            group.getChildElements().add(name);
            attributeCategory.getChildElements().add(group);

            globalElement.getChildElements().add(attributeCategory);

            Group entityGroup = EditorGeneratorUtils.createGroupWith(globalId, globalIdCaption);
            attributeCategory.getChildElements().add(entityGroup);

            // Registered before the fields are visited, so any lookup of the same id made during
            // field processing finds this element rather than building another.
            context.addGlobal(globalElement);

            // Only object types add fields; for any other metadata type the entity group stays
            // empty.
            metadataType.accept(new MetadataTypeVisitor() {
                @Override
                public void visitObject(ObjectType objectType) {
                    BaseEditorElementFactory.processPojoFields(globalId, globalId, globalDsl, entityGroup.getChildElements(),
                                      context,
                                      objectType);
                }
            });
        }
        return globalElement;
    }

    /**
     * Nested elements are cached under the field name, not the DSL element name, so two fields
     * with the same name share one Nested element.
     */
    public static Nested getOrCreateNestedElement(Context context, DslElementSyntax syntax, String fieldName, MetadataType metadataType) {
        if (context.containsNested(fieldName)) {
            return context.getNested(fieldName);
        }
        Nested nestedElement = EditorGeneratorUtils.createNestedWithId(fieldName);
        // Unlike globals, the extends element is applied whether or not the syntax belongs to the
        // current namespace.
        setExtendsElementIfRequired(metadataType, nestedElement);
        nestedElement.setDescription("");
        // Registration comes before field processing for the same reason as in
        // getOrCreateGlobalFrom. Nested elements from a foreign namespace are returned without
        // fields and without being cached.
        if (context.belongsToCurrentNamespace(syntax)) {
            context.addNested(nestedElement);


            metadataType.accept(new MetadataTypeVisitor() {
                @Override
                public void visitObject(ObjectType objectType) {
                    BaseEditorElementFactory.processPojoFields(fieldName, fieldName, syntax, nestedElement.getChildElements(), context, objectType);
                }
            });
        }
        return nestedElement;
    }

    /**
     * Only the first stereotype model in the annotation is checked. If it is the object store
     * stereotype, the element is marked as extending the core schema's abstract object store
     * element. No annotation, an empty stereotype list or any other stereotype leaves the element
     * unchanged.
     */
    private static void setExtendsElementIfRequired(MetadataType metadataType, AbstractBaseEditorElement globalElement) {
        Optional<StereotypeTypeAnnotation> stereotype = metadataType.getAnnotation(StereotypeTypeAnnotation.class);
        if (stereotype.isPresent()) {
            StereotypeTypeAnnotation stereotypeTypeAnnotation = stereotype.get();
            if (!stereotypeTypeAnnotation.getStereotypeModel().isEmpty()) {
                StereotypeModel stereotypeModel = stereotypeTypeAnnotation.getStereotypeModel().get(0);
                if (MuleStereotypes.isObjectStoreStereotype(stereotypeModel)) {
                    globalElement.setExtendsElement("http://www.garletia.org/schema/mule/core/abstract-object-store");
                }
            }
        }
    }
}
