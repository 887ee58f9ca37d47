/*
 * Decides whether a field needs a multi-way editor, which offers several ways of supplying a
 * value, and builds that editor from a FieldDescriptor. needsMultiWayEditor and
 * getModesFieldValueFor derive the same capability flags from the descriptor, its DSL syntax and
 * the Context's subtype lookup. They use them differently: the first counts ways of editing, the
 * second lists the modes offered.
 */
package org.mule.tooling.internal.extension.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.editor.model.element.MultiWay;
import org.mule.tooling.extension.api.generation.Context;
import org.mule.tooling.internal.extension.api.parameter.FieldDescriptor;
import org.mule.tooling.internal.extension.api.parameter.MultiWayMode;

public class MultiWayFactory {

    private MultiWayFactory() {
    }

    /**
     * Returns true when more than one edition mode applies, and being optional and having subtypes
     * each count as a mode here. For example, an optional field that supports expressions scores 2
     * and gets a multi-way editor whose modes string is just REF.
     */
    public static boolean needsMultiWayEditor(FieldDescriptor fieldDescriptor, Context context) {
        DslElementSyntax syntax = fieldDescriptor.getSyntax();
        boolean supportsExpression = fieldDescriptor.isSupportsExpression();
        boolean supportsTopLevelDeclaration = syntax.supportsTopLevelDeclaration();
        // References only count for fields that can be written as attributes and cannot be
        // declared at top level.
        boolean allowesReferences = fieldDescriptor.isAllowesReferences() && !syntax.supportsTopLevelDeclaration() && syntax.supportsAttributeDeclaration();
        boolean supportsChildDeclaration = syntax.supportsChildDeclaration() || syntax.isWrapped();
        boolean hasSubTypes = context.hasSubTypes(fieldDescriptor.getMetadataType());

        int totalEditionModes = 0;

        if (supportsExpression) {
            totalEditionModes++;
        }
        if (allowesReferences) {
            totalEditionModes++;
        }
        if (supportsTopLevelDeclaration) {
            totalEditionModes++;

        }
        if (supportsChildDeclaration) {
            totalEditionModes++;
        }
        if (!fieldDescriptor.isRequired()) {
            totalEditionModes++;
        }
        if (hasSubTypes) {
            totalEditionModes++;
        }


        if (totalEditionModes > 1) {
            return true;
        }

        return false;
    }

    public static MultiWay createFrom(FieldDescriptor fieldDescriptor, Context context) {
        MultiWay multiWay = new MultiWay();
        multiWay.setModes(getModesFieldValueFor(fieldDescriptor, context));
        multiWay.setRequired(fieldDescriptor.isRequired());
        multiWay.setDescription(fieldDescriptor.getDescription());
        multiWay.setXmlOrder(fieldDescriptor.getXmlOrder());
        multiWay.setCanonicalPath(fieldDescriptor.getCanonicalPath());
        setDefaultTypeIfProvided(fieldDescriptor, context, multiWay);
        return multiWay;
    }

    private static String getModesFieldValueFor(FieldDescriptor fieldDescriptor, Context context) {
        DslElementSyntax syntax = fieldDescriptor.getSyntax();
        boolean supportsExpression = fieldDescriptor.isSupportsExpression();
        boolean allowesReferences = fieldDescriptor.isAllowesReferences() && !syntax.supportsTopLevelDeclaration() && syntax.supportsAttributeDeclaration();
        boolean supportsTopLevelDeclaration = syntax.supportsTopLevelDeclaration();
        boolean supportsChildDeclaration = syntax.supportsChildDeclaration() || syntax.isWrapped();
        boolean hasSubTypes = context.hasSubTypes(fieldDescriptor.getMetadataType());

        List<String> modes = new ArrayList<>();

        if (supportsExpression) {
            modes.add(MultiWayMode.REF.name());
        }

        if (allowesReferences) {
            modes.add(MultiWayMode.BEAN.name());
        }

        if (supportsTopLevelDeclaration) {
            modes.add(MultiWayMode.GLOBAL.name());
        }

        // Subtypes or a wrapped syntax also enable INLINE, even without child declaration support.
        if (supportsChildDeclaration || hasSubTypes || syntax.isWrapped()) {
            modes.add(MultiWayMode.INLINE.name());
        }

        // Modes are joined with '|' in the fixed order REF, BEAN, GLOBAL, INLINE. For example, an
        // expression field with child declaration yields REF|INLINE, and with no modes the string
        // is empty.
        return modes.stream().collect(Collectors.joining("|"));
    }

    /**
     * The default type is only set when the descriptor has one and the resolver yields DSL syntax
     * for it; otherwise the editor's default type is left untouched.
     */
    private static void setDefaultTypeIfProvided(FieldDescriptor fieldDescriptor, Context context, MultiWay multiWayEditor) {
        Optional<MetadataType> defaultType = fieldDescriptor.getDefaultType();
        if (defaultType.isPresent()) {
            Optional<DslElementSyntax> resolve = context.getResolver().resolve(defaultType.get());
            if (resolve.isPresent()) {
                DslElementSyntax defaultDsl = resolve.get();
                multiWayEditor.setDefaultType(EditorGeneratorUtils.getQName(defaultDsl));
            }
        }
    }
}
