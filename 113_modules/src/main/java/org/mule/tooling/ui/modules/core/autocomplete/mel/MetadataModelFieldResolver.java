/*
 * Produces completion proposals and next-step resolvers for one step of an expression by
 * dispatching on a Mule metadata type with MetadataTypeVisitor. Closed object types answer from
 * their declared fields. Arrays answer through their element type or their implementation class.
 * Other types are delegated to ClassInstanceFieldResolver using the type's implementation class
 * name. getFieldResolver and getMethodResolver hand back a new resolver for the next segment, so a
 * chain such as payload.items.get(0).name is resolved one segment at a time. A null model leaves
 * proposal lists empty and result holders unset.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.ClassInstanceFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;
import org.mule.tooling.utils.ObjectHolder;

public class MetadataModelFieldResolver implements FieldResolver {
    /**
     * Type this resolver describes; when null, every method returns without visiting.
     */
    private MetadataType model;
    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;

    public MetadataModelFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef, MetadataType metadataType) {
        this.configurationRef = configurationRef;
        this.model = metadataType;
    }

    @Override
    public List<ComparableCompletionProposal> getFields(final IRegion replacementRange, final String lastWord) {
        // The anonymous visitor appends into this list; which visit method runs depends on the
        // concrete type of model.
        final List<ComparableCompletionProposal> result = new ArrayList<>();
        if (model != null) {
            model.accept(new MetadataTypeVisitor() {
                @Override
                public void defaultVisit(MetadataType metadataType) {
                    solveSimpleType(metadataType);
                }

                @Override
                public void visitObject(ObjectType objectType) {
                    // An open object has no fixed set of fields to propose.
                    if (objectType.isOpen()) {
                        //This is only for java since we use StringType for object types for mule apps
                        if (objectType.getMetadataFormat().equals(MetadataFormat.JAVA)) {
                            // Open Java objects are completed as if they were strings, so String
                            // members are offered; open objects in other formats get no field
                            // proposals.
                            solveSimpleType(BaseTypeBuilder.create(objectType.getMetadataFormat()).stringType().build());
                        }
                    } else {
                        // Closed objects propose their declared fields directly rather than class
                        // members.
                        solveDefinedFields(objectType.getFields());
                    }
                }

                @Override
                public void visitArrayType(ArrayType arrayType) {
                    // Arrays propose members of their implementation class, not of their element
                    // type.
                    String implementationClass = MetadataUtils.getImplementationClass(arrayType);
                    result.addAll(new ClassInstanceFieldResolver(configurationRef, implementationClass).getFields(replacementRange, lastWord));
                }

                private void solveSimpleType(MetadataType metadataType) {
                    String defaultImplementationClass = MetadataUtils.getImplementationClass(metadataType);
                    // A blank class name or java.lang.Void yields no proposals, since there is no
                    // class whose members could be listed.
                    if (StringUtils.isNotBlank(defaultImplementationClass) && !defaultImplementationClass.equals(Void.class.getName())) {
                        result.addAll(new ClassInstanceFieldResolver(configurationRef, defaultImplementationClass).getFields(replacementRange, lastWord));
                    }
                }

                protected void solveDefinedFields(Collection<ObjectFieldType> fields) {
                    for (ObjectFieldType field : fields) {
                        String name = field.getKey().getName().toString();
                        String implementationClass = MetadataUtils.getImplementationClass(field.getValue());
                        // Example: a field named name whose value maps to java.lang.String gets
                        // the label name : java.lang.String, which is passed twice to the proposal
                        // factory.
                        String label = name + " : " + implementationClass;

                        // Prefix filter: an empty lastWord matches every field, and matching is
                        // case-sensitive, so Na does not match name.
                        if (name.startsWith(lastWord)) {
                            result.add(ProposalFactory.createFieldProposal(name, label, label, replacementRange));
                        }
                    }
                }
            });
        }
        return result;
    }

    @Override
    public FieldResolver getFieldResolver(final String fieldName) {
        // The visitor stores at most one resolver here; if no case applies, the holder stays
        // unset.
        final ObjectHolder<FieldResolver> result = new ObjectHolder<>();
        if (model != null) {
            model.accept(new FieldResolverMetaDataModelVisitor(fieldName, result));
        }
        return result.get();
    }

    @Override
    public List<ComparableCompletionProposal> getMethods(final IRegion replacementRange, final String lastWord) {
        final List<ComparableCompletionProposal> result = new ArrayList<>();
        // Methods are offered only for Java-format models; any other format returns an empty list.
        if (model != null && model.getMetadataFormat().equals(MetadataFormat.JAVA)) {
            model.accept(new MetadataTypeVisitor() {
                @Override
                public void defaultVisit(MetadataType metadataType) {
                    addMethodFromSimpleType(metadataType);
                }

                @Override
                public void visitArrayType(ArrayType arrayType) {
                    String dataClassName = MetadataUtils.getImplementationClass(arrayType);
                    if (StringUtils.isNotBlank(dataClassName)) {
                        addMethodDefinitionFromClassName(dataClassName);
                    } else {
                        addMethodFromSimpleType(arrayType);
                    }
                }

                private void addMethodFromSimpleType(MetadataType metadataType) {
                    addMethodDefinitionFromClassName(MetadataUtils.getImplementationClass(metadataType));
                }

                private void addMethodDefinitionFromClassName(String defaultImplementationClass) {
                    // A blank class name adds nothing, since there is no class to ask for methods.
                    if (StringUtils.isNotBlank(defaultImplementationClass)) {
                        result.addAll(new ClassInstanceFieldResolver(configurationRef, defaultImplementationClass).getMethods(replacementRange, lastWord));
                    }
                }
            });
        }
        return result;

    }

    @Override
    public FieldResolver getMethodResolver(final String functionName, final MethodCallNode methodCall) {
        final ObjectHolder<FieldResolver> result = new ObjectHolder<>();
        // Method calls are resolved only for Java-format models.
        if (model != null && model.getMetadataFormat().equals(MetadataFormat.JAVA)) {
            model.accept(new MetadataTypeVisitor() {
                @Override
                public void defaultVisit(MetadataType metadataType) {
                    resolveMethodResolverFromSimpleType(metadataType);
                }

                @Override
                public void visitArrayType(ArrayType arrayType) {
                    // An empty function name leaves the result unset.
                    if (!StringUtils.isEmpty(functionName)) {
                        // A call to get on an array steps into its element type. For example,
                        // items.get(0) resolves the next segment against the element metadata
                        // instead of a Java method's return type.
                        if (functionName.equals("get")) {
                            MetadataType arrayInnerType = arrayType.getType();
                            result.set(new MetadataModelFieldResolver(configurationRef, arrayInnerType));
                        } else {
                            // model is the array being visited here, so any other call name, such
                            // as size, is resolved against the array's implementation class.
                            resolveMethodResolverFromSimpleType(model);
                        }
                    }
                }

                private void resolveMethodResolverFromSimpleType(MetadataType metadataType) {
                    resolveMethodResolverFromClassName(MetadataUtils.getImplementationClass(metadataType));
                }

                private void resolveMethodResolverFromClassName(String defaultImplementationClass) {
                    if (StringUtils.isNotBlank(defaultImplementationClass)) {
                        // The class-based resolver works out the call's result type from
                        // functionName and the call node, and its answer becomes this method's
                        // result.
                        result.set(new ClassInstanceFieldResolver(configurationRef, defaultImplementationClass).getMethodResolver(functionName, methodCall));
                    }
                }
            });
        }
        return result.get();
    }

    /**
     * Visitor used by getFieldResolver to choose the resolver for the segment named fieldName; it
     * writes into the caller's holder.
     */
    private final class FieldResolverMetaDataModelVisitor extends MetadataTypeVisitor {
        private final String fieldName;
        private final ObjectHolder<FieldResolver> result;

        private FieldResolverMetaDataModelVisitor(String fieldName, ObjectHolder<FieldResolver> result) {
            this.fieldName = fieldName;
            this.result = result;
        }

        @Override
        public void defaultVisit(MetadataType metadataType) {
            resolveFieldResolver(MetadataUtils.getImplementationClass(metadataType), fieldName);
        }

        @Override
        public void visitObject(ObjectType objectType) {
            if (objectType.isOpen()) {
                //This is only for java since we use StringType for object types for mule apps
                if (objectType.getMetadataFormat().equals(MetadataFormat.JAVA)) {
                    // Open Java objects are navigated as String instances, consistent with how
                    // getFields proposes their members.
                    resolveFieldResolver(MetadataUtils.getImplementationClass(BaseTypeBuilder.create(objectType.getMetadataFormat()).stringType().build()), fieldName);
                }
            } else {
                // For a closed object, an unknown field name leaves the holder unset, so
                // resolution of the chain stops there.
                Optional<ObjectFieldType> field = objectType.getFieldByName(fieldName);
                if (field.isPresent()) {
                    result.set(new MetadataModelFieldResolver(configurationRef, field.get().getValue()));
                }
            }
        }

        @Override
        public void visitArrayType(ArrayType arrayType) {
            // A numeric segment such as 0 indexes into the array and resolves to the element type.
            // The blank check is needed because commons-lang isNumeric returns true for an empty
            // string. A signed value such as -1 is not numeric and takes the class path instead.
            if (StringUtils.isNotBlank(fieldName) && StringUtils.isNumeric(fieldName)) {
                result.set(new MetadataModelFieldResolver(configurationRef, arrayType.getType()));
            } else {
                // Non-numeric segments on an array look up a field of the array's implementation
                // class; the outer model is the array being visited.
                resolveFieldResolver(MetadataUtils.getImplementationClass(MetadataModelFieldResolver.this.model), fieldName);
            }
        }

        private void resolveFieldResolver(String implementationClass, String fieldName) {
            result.set(new ClassInstanceFieldResolver(configurationRef, implementationClass).getFieldResolver(fieldName));
        }
    }
}
