/*
 * Resolves members of an object whose class is known, for completion in expressions. Field names
 * and method calls lead to new instance resolvers for the field type or the method's return type,
 * which lets a chain such as a.b().c be followed step by step. Proposals cover public instance
 * fields and public methods, including inherited ones, whose names begin with the typed prefix.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.text.IRegion;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;
import org.mule.tooling.ui.modules.core.autocomplete.utils.JavaModelUtils;

public class ClassInstanceFieldResolver extends AbstractClassFieldResolver {

    public ClassInstanceFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef, String fullyQualifiedClassName) {
        super(configurationRef, fullyQualifiedClassName);
    }

    /**
     * Returns null when the class is not found, the field lookup gives nothing, or JDT throws.
     */
    @Override
    public FieldResolver getFieldResolver(final String fieldName) {
        if (getType() != null) {
            try {
                final IField field = getType().getField(fieldName);
                if (field == null) {
                    return null;
                }
                // The field's type signature is turned into a readable type name through
                // Signature.toString, for example "QString;" becomes "String", and that name is
                // the class for the next resolver.
                return new ClassInstanceFieldResolver(getConfigurationRef(), Signature.toString(field.getTypeSignature()));
            } catch (CoreException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public List<ComparableCompletionProposal> getFields(final IRegion replacementRange, final String lastWord) {
        final List<ComparableCompletionProposal> result = new ArrayList<ComparableCompletionProposal>();
        if (getType() != null) {
            try {
                for (final IField field : getType().getFields()) {
                    // An empty lastWord matches every name. The label shows the raw type
                    // signature, not a readable type name.
                    if (Flags.isPublic(field.getFlags()) && !Flags.isStatic(field.getFlags()) && field.getElementName().startsWith(lastWord)) {
                        String label = field.getElementName() + " : " + field.getTypeSignature();
                        result.add(ProposalFactory.createFieldProposal(field, label, replacementRange));
                    }
                }
            } catch (CoreException e) {
                // A failure is logged and the proposals collected before it are still returned.
                MuleCorePlugin.logError("Error getting fields",e);
            }
        }
        return result;
    }

    @Override
    public List<ComparableCompletionProposal> getMethods(final IRegion replacementRange, final String lastWord) {
        final List<ComparableCompletionProposal> result = new ArrayList<ComparableCompletionProposal>();
        if (getType() != null) {
            try {
                final Collection<IMethod> declaredMethods = getMethods();
                for (final IMethod method : declaredMethods) {
                    // Static methods pass this filter because only constructors are excluded.
                    if (Flags.isPublic(method.getFlags()) && !method.isConstructor() && method.getElementName().startsWith(lastWord)) {
                        result.add(ProposalFactory.createMethodProposal(method, replacementRange));
                    }
                }
            } catch (CoreException e) {
                // Proposals collected so far are returned
            }
        }
        return result;
    }

    @Override
    public FieldResolver getMethodResolver(final String name, final MethodCallNode methodCall) {
        if (getType() != null) {
            try {
                final Collection<IMethod> declaredMethods = getMethods();
                for (final IMethod method : declaredMethods) {
                    // Methods are matched by name and argument count only, so with overloads of
                    // equal arity the first match in the unordered method set is used.
                    if (method.getElementName().equals(name) && method.getParameters().length == methodCall.getChildren().size()) {
                        return new ClassInstanceFieldResolver(getConfigurationRef(),
                                JavaModelUtils.getResolvedTypeName(method.getReturnType(), method.getDeclaringType()));
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and the method returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

}
