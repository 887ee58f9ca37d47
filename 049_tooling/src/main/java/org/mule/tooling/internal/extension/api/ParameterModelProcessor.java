/*
 * Builds the editor model for extension parameters: tabs (attribute categories), groups, nested
 * elements and one field editor per parameter. A parameter group becomes its own Nested element
 * when it is shown in the DSL and has a syntax; otherwise its parameters are routed one by one
 * into tab and group containers chosen from their layout, or into the MIME type and target output
 * groups. For each parameter, addParameter builds a FieldDescriptor and lets a metadata type
 * visitor pick a delegate factory, whose editor it appends to the chosen container. The container
 * lists are mutable and shared across calls, so every getOrCreate method first looks for an
 * existing category or group by caption or id. Later parameters therefore land in elements created
 * by earlier ones.
 */
package org.mule.tooling.internal.extension.api;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.AttributeKeyType;
import org.mule.metadata.api.model.BinaryType;
import org.mule.metadata.api.model.BooleanType;
import org.mule.metadata.api.model.DateTimeType;
import org.mule.metadata.api.model.DateType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.SimpleType;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.TimeType;
import org.mule.metadata.api.model.TupleType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.extension.model.LayoutModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.element.AttributeCategory;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.ChildElement;
import org.mule.tooling.editor.model.element.Custom;
import org.mule.tooling.editor.model.element.Group;
import org.mule.tooling.editor.model.element.LabelElement;
import org.mule.tooling.extension.api.Activator;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.extension.api.generation.UnexpectedDslElementSyntaxError;
import org.mule.tooling.internal.extension.api.parameter.ArrayParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.BooleanParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.DefaultParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.DictionaryParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.FieldDescriptor;
import org.mule.tooling.internal.extension.api.parameter.IEditorElementFactory;
import org.mule.tooling.internal.extension.api.parameter.NumberParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.ObjectParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.StringParameterProcessorDelegate;
import org.mule.tooling.internal.extension.api.parameter.UnionParameterProcessorDelegate;
import org.mule.tooling.ui.MuleUIPlugin;

/**
 * A single instance is reachable through getInstance; the delegate factories it holds are created
 * once and reused for every parameter it processes.
 */
public class ParameterModelProcessor {

    private ParameterModelProcessor() {
    }

    /**
     * Eagerly created, so the delegate fields below are shared by all callers of getInstance.
     */
    private static ParameterModelProcessor INSTANCE = new ParameterModelProcessor();

    public static ParameterModelProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * The visitor in getDataQualifierVisitor picks one of these factories per metadata type. The
     * default factory serves any, binary, date, date-time and time types.
     */
    private IEditorElementFactory defaultEditorElementFactory = new DefaultParameterProcessorDelegate();
    private IEditorElementFactory booleanParameterProcessorDelegate = new BooleanParameterProcessorDelegate();
    private IEditorElementFactory numberParameterProcessor = new NumberParameterProcessorDelegate();
    private IEditorElementFactory stringParameterProcessor = new StringParameterProcessorDelegate();
    private IEditorElementFactory objectParameterProcessor = new ObjectParameterProcessorDelegate();
    private IEditorElementFactory arrayParameterProcessor = new ArrayParameterProcessorDelegate();
    private IEditorElementFactory dictionaryParameterProcessor = new DictionaryParameterProcessorDelegate();
    private IEditorElementFactory unionParameterProcessor = new UnionParameterProcessorDelegate();

    /**
     * Parameters are filtered for reserved names and sorted with ParameterModelComparator in both
     * branches. Only the first branch wraps them in a Nested element with its own xml ordering;
     * the second spreads them into the parent's tabs and continues the parent's ordering.
     */
    public void processParameterGroup(Optional<DslElementSyntax> parameterGroupDsl,
                                      String operationName,
                                      String path,
                                      List<BaseChildEditorElement> attributeCategories,
                                      ParameterGroupModel parameterGroup,
                                      Context context,
                                      XmlOrderSupplier xmlOrder,
                                      DslElementSyntax parentDsl,
                                      boolean isGlobalElement) {

        // The operation name is stored on the shared context before any parameter is processed, so
        // the field descriptor and delegate calls below see it.
        context.setOperationName(operationName);
        Comparator<ParameterModel> comparator = new ParameterModelComparator();

        // Both conditions are needed: the group must be marked visible in the DSL and a DSL syntax
        // for the group element must exist, or its parameters are flattened into the parent.
        if (parameterGroup.isShowInDsl() && parameterGroupDsl.isPresent()) {
            // The nested group takes one slot from the caller's order supplier, so the whole group
            // occupies a single position among its siblings.
            List<BaseChildEditorElement> container = generateNestedForParameterGroup(attributeCategories,
                                                                                     parameterGroup,
                                                                                     context,
                                                                                     parameterGroupDsl.get(),
                                                                                     xmlOrder.getNextXmlOrder());
            // A fresh supplier makes the numbering of parameters inside the nested element
            // independent of the parent's counter.
            XmlOrderSupplier xmlOrderSupplier = new XmlOrderSupplier();

            // Orders are assigned in a separate pass before the comparator sort, so the xml order
            // a parameter gets does not depend on its display order.
            Map<ParameterModel, Integer> xmlOrdersMap = getXmlOrdersMapForParameterGroup(parameterGroup,
                                                                                         xmlOrderSupplier,
                                                                                         isGlobalElement);
            // Each parameter's syntax must be contained in the group's DSL; a missing one throws
            // UnexpectedDslElementSyntaxError and stops the group. Parameters go straight to
            // addParameter with the nested container, bypassing getContainer and its tab, MIME and
            // target routing.
            getParameterModelsToProcess(parameterGroup, isGlobalElement).sorted(comparator)
                    .forEach(parameterModel -> {
                        addParameter(operationName, path + parameterModel.getName(), parameterModel,
                                     parameterGroupDsl.get().getContainedElement(parameterModel.getName())
                                             .orElseThrow(() -> new UnexpectedDslElementSyntaxError(parameterModel.getName(),
                                                                                                    parameterGroupDsl
                                                                                                            .get())),
                                     parameterGroup
                                             .getName(),
                                     container, context,
                                     xmlOrdersMap.get(parameterModel));
                    });
        } else {

            // Parameters go straight into the parent's attribute categories
            List<BaseChildEditorElement> container = attributeCategories;

            // The caller's supplier is passed on here, so flattened parameters continue the
            // parent's numbering instead of restarting.
            Map<ParameterModel, Integer> xmlOrdersMap = getXmlOrdersMapForParameterGroup(parameterGroup, xmlOrder, isGlobalElement);

            // processParameter routes each parameter to a tab and group from its own layout; its
            // syntax is looked up in parentDsl, and a missing syntax throws
            // UnexpectedDslElementSyntaxError.
            getParameterModelsToProcess(parameterGroup, isGlobalElement).sorted(comparator)
                    .forEach(parameterModel -> processParameter(operationName, path + parameterModel.getName(),
                                                                parameterGroup.getName(), container,
                                                                parameterModel,
                                                                parentDsl.getContainedElement(parameterModel.getName())
                                                                        .orElseThrow(() -> new UnexpectedDslElementSyntaxError(parameterModel
                                                                                .getName(),
                                                                                                                               parentDsl)),
                                                                context,
                                                                xmlOrdersMap.get(parameterModel)));
        }


    }

    /**
     * Both this map and the display pass filter with getParameterModelsToProcess and the same
     * flag, so every parameter looked up later has an entry. The Integer is unboxed to int at the
     * call, so an absent key would throw NullPointerException.
     */
    private Map<ParameterModel, Integer> getXmlOrdersMapForParameterGroup(ParameterGroupModel parameterGroup,
                                                                          XmlOrderSupplier xmlOrderSupplier,
                                                                          boolean isGlobalElement) {
        Map<ParameterModel, Integer> xmlOrdersMap = new HashMap<>();
        getParameterModelsToProcess(parameterGroup, isGlobalElement).forEach(parameterModel -> xmlOrdersMap
                .put(parameterModel, xmlOrderSupplier.getParameterModelOrder(parameterModel)));
        return xmlOrdersMap;
    }

    /**
     * Drops parameters whose names EditorGeneratorUtils treats as reserved, which differs for
     * global and non-global elements. Keeping this in one method keeps both passes consistent.
     */
    private Stream<ParameterModel> getParameterModelsToProcess(ParameterGroupModel parameterGroup, boolean isGlobalElement) {
        return parameterGroup.getParameterModels().stream()
                .filter(x -> !EditorGeneratorUtils.isReservedParameterName(x.getName(), isGlobalElement));
    }

    /**
     * Creates a Nested element, with an id derived from the group's element name and the group
     * name as caption, and registers it in the namespace's components. Only an in-place,
     * single-instance ChildElement that refers to it by qualified name is placed in a tab. The
     * returned list is the Nested element's own children, so parameters are added to the nested
     * definition, not to the tab.
     */
    protected List<BaseChildEditorElement> generateNestedForParameterGroup(List<BaseChildEditorElement> attributeCategories,
                                                                           ParameterGroupModel parameterGroupModel,
                                                                           Context context, DslElementSyntax childDsl,
                                                                           int xmlOrder) {

        Nested nestedElement = EditorGeneratorUtils.createNestedWithId(childDsl.getElementName());
        nestedElement.setCaption(parameterGroupModel.getName());
        List<BaseChildEditorElement> container = nestedElement.getChildElements();

        context.getNamespace().getComponents().add(nestedElement);

        ChildElement childElement = new ChildElement();
        childElement.setInplace(true);
        childElement.setAllowMultiple(false);
        childElement.setXmlOrder(xmlOrder);
        childElement.setName(EditorGeneratorUtils.getQName(childDsl));

        // When all parameters share one tab, the first parameter's layout decides the tab.
        // Otherwise the group's layout decides, and without a layout the group falls back to
        // "General".
        boolean addNewTab = areAllParameterInTheSameTab(parameterGroupModel);
        if (addNewTab) {
            // The get() cannot fail here: areAllParameterInTheSameTab returns true only if at
            // least one layout was found, so the parameter list is non-empty.
            getOrCreateContainerFromLayout(parameterGroupModel.getName(), attributeCategories,
                                           ((ParameterModel) parameterGroupModel.getParameterModels().stream().findFirst().get())
                                                   .getLayoutModel())
                                                           .add(childElement);
        } else {
            getOrCreateContainerFromLayout(parameterGroupModel.getName(), attributeCategories, parameterGroupModel.getLayoutModel())
                    .add(childElement);
        }
        return container;
    }

    /**
     * Layouts are collected into a set, so the first check passes only when every parameter has a
     * layout and no two layouts are equal. For example, three parameters with distinct layouts all
     * on tab "Advanced" give 3 == 3 and then one tab name, so the result is true. Absent tab names
     * are dropped before counting, so layouts with no tab do not add a second name.
     */
    private boolean areAllParameterInTheSameTab(ParameterGroupModel parameterGroupModel) {
        Set<LayoutModel> layoutProperties = parameterGroupModel.getParameterModels().stream().map(ParameterModel::getLayoutModel)
                .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());

        if (layoutProperties.size() == parameterGroupModel.getParameterModels().size()) {
            Set<String> tabs = layoutProperties.stream().map(LayoutModel::getTabName).filter(Optional::isPresent)
                    .map(Optional::get).collect(Collectors.toSet());
            if (tabs.size() == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This variant uses a single syntax for all parameters. It skips names already in
     * processedFields, applies no reserved-name filter and no sorting, and orders parameters with
     * a fresh supplier rather than the xmlOrder argument.
     */
    public void processParameterGroup(String operationName, String path,
                                      List<BaseChildEditorElement> attributeCategories,
                                      ParameterGroupModel parameterGroupModel,
                                      DslElementSyntax parameterModelSyntax,
                                      Context context, List<String> processedFields, int xmlOrder) {
        context.setOperationName(operationName);
        XmlOrderSupplier xmlOrderSupplier = new XmlOrderSupplier();
        parameterGroupModel.getParameterModels().stream().forEach(parameterModel -> {
            // processedFields is a List, so each check is a linear scan; names listed there were
            // handled elsewhere and get no editor here.
            if (!processedFields.contains(parameterModel.getName())) {
                processParameter(operationName, path + parameterModel.getName(), parameterGroupModel.getName(), attributeCategories,
                                 parameterModel, parameterModelSyntax, context, xmlOrderSupplier.getParameterModelOrder(parameterModel));
            }
        });
    }

    public void processParameter(String operationName, String path, String groupName, List<BaseChildEditorElement> attributeCategories,
                                 ParameterModel parameterModel, DslElementSyntax parameterModelSyntax,
                                 Context context, int xmlOrder) {

        // The container is resolved first because it may create new tabs or groups in
        // attributeCategories as a side effect.
        List<BaseChildEditorElement> container = getContainer(groupName, attributeCategories, parameterModel);
        addParameter(operationName, path, parameterModel, parameterModelSyntax, groupName, container, context, xmlOrder);

    }

    /**
     * Content metadata parameters always go to a MIME type group: the one inside the Output tab
     * when the output page preference is on, otherwise a dedicated "MIME Type" tab. Target
     * metadata parameters get the Output tab's "Target" group only when the preference is on.
     * Otherwise they, like all other parameters, follow their layout.
     */
    protected List<BaseChildEditorElement> getContainer(String groupName, List<BaseChildEditorElement> attributeCategories,
                                                        ParameterModel parameterModel) {
        // The preference is read again for every parameter, so a change takes effect on the next
        // parameter processed.
        boolean outputOperationType = useOutputPage();
        Optional<LayoutModel> property = parameterModel.getLayoutModel();


        List<BaseChildEditorElement> container;
        if (EditorGeneratorUtils.isContentMetadataParameter(parameterModel.getName())) {

            Group mimeTypeGroup = outputOperationType ? getOrCreateMimeTypeOutputTypeGroup(attributeCategories)
                    : getOrCreateMimeTypeGroup(attributeCategories);
            container = mimeTypeGroup.getChildElements();

        } else if (outputOperationType && EditorGeneratorUtils.isTargetMetadataParameter(parameterModel.getName())) {

            Group outputContainer = getOrCreateTargetOutputTypeGroup(attributeCategories);
            container = outputContainer.getChildElements();

        } else {

            container = getOrCreateContainerFromLayout(groupName, attributeCategories, property);
        }

        return container;
    }

    /**
     * IPreferenceStore.getBoolean returns false when the key has no value or default, so the
     * output page is off unless the preference is set.
     */
    public boolean useOutputPage() {
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        return preferenceStore.getBoolean("output_operation_re_type");
    }

    /**
     * The tab name comes from the layout and falls back to "General" when there is no layout, no
     * tab name, or an empty one. A group named after groupName is then found or created inside
     * that tab. For example, tab "Advanced" and group "Connection" yield the "Connection" group's
     * children under an "Advanced" category.
     */
    protected List<BaseChildEditorElement> getOrCreateContainerFromLayout(String groupName,
                                                                          List<BaseChildEditorElement> attributeCategories,
                                                                          Optional<LayoutModel> property) {
        List<BaseChildEditorElement> container;
        if (property.isPresent()) {
            LayoutModel layoutModel = property.get();
            String tabName = layoutModel.getTabName().orElse("General");
            // StringUtils.isEmpty covers an explicitly empty tab name, which orElse alone would
            // keep.
            if (StringUtils.isEmpty(tabName)) {
                tabName = "General";
            }

            AttributeCategory category = getOrCreateTab(attributeCategories, tabName);
            Group group = EditorGeneratorUtils.getOrCreateGroup(groupName, category.getChildElements());
            container = group.getChildElements();

        } else {
            String tabName = "General";
            AttributeCategory category = getOrCreateTab(attributeCategories, tabName);
            Group group = EditorGeneratorUtils.getOrCreateGroup(groupName, category.getChildElements());
            container = group.getChildElements();
        }
        return container;
    }

    /**
     * The allowed stereotypes travel to every delegate as references. What gets appended to the
     * container is decided entirely by the visitor, from the parameter's metadata type.
     */
    public void addParameter(String operationName, String path, ParameterModel parameterModel,
                             DslElementSyntax parameterModelSyntax,
                             String groupName, List<BaseChildEditorElement> container, Context context, int xmlOrder) {

        FieldDescriptor fieldDescriptor = EditorGeneratorUtils.from(parameterModel, groupName,
                                                                    path, context, xmlOrder, parameterModelSyntax);

        parameterModel.getType().accept(getDataQualifierVisitor(operationName, path, context, fieldDescriptor, container,
                                                                parameterModel.getAllowedStereotypes()));

    }


    /**
     * Each visit appends zero, one or two elements to the container. Arrays and closed objects may
     * get a label first, open objects get a dictionary editor, and the simple, intersection, null,
     * tuple, key and field types fall back to defaultVisit.
     */
    public MetadataTypeVisitor getDataQualifierVisitor(String operationName, String path,
                                                       Context context,
                                                       FieldDescriptor fieldDescriptor,
                                                       List<BaseChildEditorElement> container,
                                                       List<StereotypeModel> references) {
        return new MetadataTypeVisitor() {

            // Fallback for types without a dedicated editor: fields that support expressions get
            // an expression editor; otherwise no editor is added and an error status naming the
            // type class and the path is logged.
            protected void defaultVisit(MetadataType metadataType) {
                if (fieldDescriptor.isSupportsExpression()) {
                    container.add(EditorGeneratorUtils.createMuleExpressionLanguageEditor(fieldDescriptor));
                } else {
                    Activator.getDefault().getLog()
                             .log(new Status(IStatus.ERROR, "Unhandled Type:" + metadataType.getClass().getName(),
                                             "Check:" + path + fieldDescriptor.getSyntax()));
                }

            }

            // Simple types that reach this method, rather than a more specific visit method, get
            // the expression fallback.
            public void visitSimpleType(SimpleType simpleType) {
                defaultVisit(simpleType);
            }


            // Any type uses the default factory directly rather than the expression fallback, so
            // it always gets an editor.
            public void visitAnyType(AnyType anyType) {
                container.add(defaultEditorElementFactory.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitArrayType(ArrayType arrayType) {
                // The label is added before the editor so that, in container order, the separator
                // comes first.
                if (EditorGeneratorUtils.needsLabel(fieldDescriptor)) {
                    LabelElement label = createLabelFrom(fieldDescriptor);
                    container.add(label);
                }
                container
                        .add(arrayParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitBinaryType(BinaryType binaryType) {
                container.add(defaultEditorElementFactory.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitBoolean(BooleanType booleanType) {
                container.add(booleanParameterProcessorDelegate.createEditor(operationName, path, fieldDescriptor, context,
                                                                             references));
            }

            public void visitDateTime(DateTimeType dateTimeType) {
                container.add(defaultEditorElementFactory.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitDate(DateType dateType) {
                container.add(defaultEditorElementFactory.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitIntersection(IntersectionType intersectionType) {
                defaultVisit(intersectionType);
            }

            public void visitNull(NullType nullType) {
                defaultVisit(nullType);
            }

            public void visitNumber(NumberType numberType) {
                container.add(numberParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
            }


            public void visitObject(ObjectType objectType) {
                // Open objects accept arbitrary keys and become dictionary editors without a
                // label; closed objects get an optional label and an object editor.
                if (objectType.isOpen()) {
                    container.add(dictionaryParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
                } else {

                    if (EditorGeneratorUtils.needsLabel(fieldDescriptor)) {
                        LabelElement label = createLabelFrom(fieldDescriptor);
                        container.add(label);
                    }

                    container.add(objectParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
                }
            }

            // The label name is prefixed with "label-separator-": for an element named "headers",
            // the label is "label-separator-headers" and its caption is the field's caption.
            private LabelElement createLabelFrom(FieldDescriptor fieldDescriptor) {
                LabelElement label = new LabelElement();
                label.setName("label-separator-" + fieldDescriptor.getSyntax().getElementName());
                label.setCaption(fieldDescriptor.getCaption());
                return label;
            }

            public void visitString(StringType stringType) {
                container.add(stringParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            public void visitTime(TimeType timeType) {
                container.add(defaultEditorElementFactory.createEditor(operationName, path, fieldDescriptor, context, references));

            }

            public void visitTuple(TupleType tupleType) {
                defaultVisit(tupleType);
            }

            // Unions are handed whole to the union delegate; no member type is visited here.
            public void visitUnion(UnionType unionType) {
                container.add(unionParameterProcessor.createEditor(operationName, path, fieldDescriptor, context, references));
            }

            // Key and field types have no dedicated editor when they appear as a parameter's type,
            // so they take the expression fallback.
            public void visitObjectKey(ObjectKeyType objectKeyType) {
                defaultVisit(objectKeyType);
            }

            public void visitAttributeKey(AttributeKeyType attributeKeyType) {
                defaultVisit(attributeKeyType);
            }

            public void visitAttributeField(AttributeFieldType attributeFieldType) {
                defaultVisit(attributeFieldType);
            }

            public void visitObjectField(ObjectFieldType objectFieldType) {
                defaultVisit(objectFieldType);
            }
        };
    }

    /**
     * The MIME type group inside the Output tab, used only when the output page preference is on.
     */
    private Group getOrCreateMimeTypeOutputTypeGroup(List<BaseChildEditorElement> parents) {
        return getOrCreateGroup(parents, "mimeTypeGroup", "MIME Type");
    }

    /**
     * Finds or creates the Output tab first, then a group with the given id among its direct
     * children. A new group is appended after the existing children, which start with the metadata
     * group. The cast holds because searchGroupById matches only Group children.
     */
    private Group getOrCreateGroup(List<BaseChildEditorElement> parents, String groupId, String groupCaption) {
        AttributeCategory attributeCategory = getOrCreateOutputAttributeCategory(parents);

        Optional<BaseChildEditorElement> mimeTypeGroup = searchGroupById(attributeCategory, groupId);

        if (mimeTypeGroup.isPresent()) {
            return (Group) mimeTypeGroup.get();
        }

        Group newGroup = EditorGeneratorUtils.createGroupWith(groupId, groupCaption);
        attributeCategory.getChildElements().add(newGroup);
        return newGroup;
    }

    /**
     * The Output tab's target group, which receives target metadata parameters when the output
     * page preference is on.
     */
    private Group getOrCreateTargetOutputTypeGroup(List<BaseChildEditorElement> parents) {
        return getOrCreateGroup(parents, "targetGroup", "Target");
    }

    /**
     * Only direct children of the category are searched; the first Group whose id equals groupId
     * is returned.
     */
    public Optional<BaseChildEditorElement> searchGroupById(AttributeCategory attributeCategory, String groupId) {
        return attributeCategory.getChildElements().stream().filter(child -> {
            if (child instanceof Group) {
                return ((Group) child).getId().equals(groupId);
            }
            return false;
        }).findFirst();
    }

    /**
     * Looks the Output tab up by id, not caption. On first creation it is appended to parents
     * together with a metadata group holding a Custom editor that names an output metadata chooser
     * class. Later calls return the existing tab without adding that editor again.
     */
    public AttributeCategory getOrCreateOutputAttributeCategory(List<BaseChildEditorElement> parents) {
        for (BaseChildEditorElement parent : parents) {
            if (parent instanceof AttributeCategory) {
                AttributeCategory category = (AttributeCategory) parent;
                if ("outputAttributeCategory".equals(category.getId())) {
                    return category;
                }
            }
        }

        AttributeCategory outputAttributeCategory = new AttributeCategory();
        outputAttributeCategory.setCaption("Output");
        outputAttributeCategory.setDescription("Configure the output of this message processor.");
        outputAttributeCategory.setId("outputAttributeCategory");
        parents.add(outputAttributeCategory);

        // Created with no caption and added before any MIME or target group, so it stays the
        // Output tab's first child.
        Group metadataTypeGroup = EditorGeneratorUtils.createGroupWith("metadataTypeGroup", null);
        outputAttributeCategory.getChildElements().add(metadataTypeGroup);

        Custom metadataFieldEditor = new Custom();
        metadataFieldEditor.setCaption("Metadata");
        metadataFieldEditor.setClassName("org.mule.tooling.ui.modules.core.metadata.multilevel.OutputMetadataChooser");

        metadataTypeGroup.getChildElements().add(metadataFieldEditor);
        return outputAttributeCategory;
    }

    /**
     * Used when the output page preference is off. A found category returns its child at index 0,
     * which relies on the MIME group being the only child added when the category was created
     * here.
     */
    private Group getOrCreateMimeTypeGroup(List<BaseChildEditorElement> parents) {
        for (BaseChildEditorElement parent : parents) {
            if (parent instanceof AttributeCategory) {
                AttributeCategory category = (AttributeCategory) parent;
                if ("mimeTypeAttributeCategory".equals(category.getId())) {
                    return (Group) category.getChildElements().get(0);
                }
            }
        }
        AttributeCategory attributeCategory = new AttributeCategory();
        attributeCategory.setCaption("MIME Type");
        attributeCategory.setDescription("MIME Type configuration");
        attributeCategory.setId("mimeTypeAttributeCategory");

        Group group = EditorGeneratorUtils.createGroupWith("mimeTypeGroup", "MIME Type");
        attributeCategory.getChildElements().add(group);
        parents.add(attributeCategory);
        return group;
    }

    /**
     * Tabs are matched by exact caption, not id, so a layout tab named "Output" or "MIME Type"
     * reuses those categories. A new "General" tab is inserted at index 0 and any other is
     * appended. For example, creating "Advanced" and then "General" gives [General, Advanced].
     */
    protected AttributeCategory getOrCreateTab(List<BaseChildEditorElement> parents, String tabName) {
        AttributeCategory category = null;
        for (BaseChildEditorElement parent : parents) {
            if (parent instanceof AttributeCategory) {
                if (parent.getCaption().equals(tabName)) {
                    category = (AttributeCategory) parent;
                    break;
                }
            }
        }
        if (category == null) {
            category = new AttributeCategory();
            category.setCaption(tabName);
            if ("General".equals(tabName)) {
                parents.add(0, category);
            } else {
                parents.add(category);
            }
        }
        return category;
    }
}
