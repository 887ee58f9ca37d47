/*
 * Resolves members reached through a class name rather than an instance, such as a static call on
 * a fully qualified class. Proposals cover public static fields and public static methods,
 * including inherited ones, whose names start with the typed prefix. Following a field or a method
 * call leads to an instance resolver, because the value it yields is an object of the field type
 * or return type.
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
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;
import org.mule.tooling.ui.modules.core.autocomplete.utils.JavaModelUtils;

public class ClassStaticFieldResolver extends AbstractClassFieldResolver {

    public ClassStaticFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef, String fullyQualifiedClassName) {
        super(configurationRef, fullyQualifiedClassName);
    }

    @Override
    public FieldResolver getFieldResolver(final String fieldName) {
        if (getType() != null) {
            try {
                final IField field = getType().getField(fieldName);
                if (field == null) {
                    return null;
                }
                // A static field holds an object, so what follows it is resolved as instance
                // members of the field's type, for example "QString;" becomes "String".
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
                    // An empty lastWord lets every public static field through.
                    if (Flags.isPublic(field.getFlags()) && Flags.isStatic(field.getFlags()) && field.getElementName().startsWith(lastWord)) {
                        final String label = field.getElementName() + " : " + field.getTypeSignature();
                        result.add(ProposalFactory.createFieldProposal(field, label, replacementRange));
                    }
                }
            } catch (CoreException e) {
                // Proposals collected so far are returned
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
                    // Instance methods and constructors are left out, since no object is available
                    // to call them on.
                    if (Flags.isPublic(method.getFlags()) && Flags.isStatic(method.getFlags())
                            && method.getElementName().startsWith(lastWord)) {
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
                    // The call is matched on name and argument count alone, without checking that
                    // the method is static; the first match in the unordered set wins.
                    if (method.getElementName().equals(name) && method.getParameters().length == methodCall.getChildren().size()) {
                        return new ClassInstanceFieldResolver(getConfigurationRef(), JavaModelUtils.getResolvedTypeName(method.getReturnType(), method
                                .getDeclaringType()));
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and null is returned.
                e.printStackTrace();
            }
        }
        return null;
    }

}
