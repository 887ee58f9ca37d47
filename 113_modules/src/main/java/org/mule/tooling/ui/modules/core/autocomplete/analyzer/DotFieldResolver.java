/*
 * Follows a dotted path in an expression when it does not start at a known root. The first name is
 * offered to the extension factories and then to the default factory; if one of them returns a
 * resolver, that resolver takes over. Otherwise each name is stored in order, and the joined path
 * is treated as a package name or a class name when fields or methods are requested. The object is
 * mutable and returns itself while it collects names.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IRegion;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.extension.AutocompletionExtensionManager;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELRootFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;

public class DotFieldResolver implements FieldResolver {

    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;
    /**
     * Names collected in order, without the "." tokens, for example "java", "." and "util" are
     * kept as [java, util].
     */
    private LinkedList<String> members = new LinkedList<String>();

    public DotFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        this.configurationRef = configurationRef;
    }

    /**
     * Factories are consulted only while no names are stored; once the path has started, even a
     * known root name is appended as a plain member.
     */
    @Override
    public FieldResolver getFieldResolver(final String fieldName) {
        final FieldResolver resolver = createResolverForString(fieldName, configurationRef);
        if (members.isEmpty() && resolver != null) {
            return resolver;
        }
        if (!fieldName.equals(".")) {
            members.add(fieldName);
        }
        return this;
    }

    @Override
    public List<ComparableCompletionProposal> getFields(final IRegion replacementRange, final String lastWord) {
        final List<ComparableCompletionProposal> fields = new ArrayList<ComparableCompletionProposal>();
        final PackageFieldResolver packageResolver = new PackageFieldResolver(configurationRef, getConcatenatedMembers());
        fields.addAll(packageResolver.getFields(replacementRange,lastWord));
        final ClassStaticFieldResolver classStaticResolver = new ClassStaticFieldResolver(configurationRef, getConcatenatedMembers());
        fields.addAll(classStaticResolver.getFields(replacementRange,lastWord));
        return fields;
    }

    @Override
    public List<ComparableCompletionProposal> getMethods(final IRegion replacementRange,final String lastWord) {
        final ClassStaticFieldResolver classStaticResolver = new ClassStaticFieldResolver(configurationRef, getConcatenatedMembers());
        return classStaticResolver.getMethods(replacementRange,lastWord);
    }

    @Override
    public FieldResolver getMethodResolver(final String name, final MethodCallNode methodCall) {
        // An empty path means a bare call such as foo(); only the root method definitions can
        // resolve it, and an unknown name gives the null resolver, not null.
        if (members.isEmpty()) {
            final Map<String, FunctionDefinition> rootMethodDefinitions = MELRootFieldResolver.getRootMethodDefinitions();
            if (rootMethodDefinitions.containsKey(name)) {
                return new ClassInstanceFieldResolver(configurationRef, rootMethodDefinitions.get(name).getReturnType());
            } else {
                return NullFieldResolver.INSTANCE;
            }
        } else {
            // With a non-empty path, the collected names are taken as a class name and the call is
            // resolved against that class's static members.
            return new ClassStaticFieldResolver(configurationRef, getConcatenatedMembers());
        }
    }

    /**
     * Joins the names with dots; an empty list gives an empty string.
     */
    private String getConcatenatedMembers() {
        final StringBuffer buffer = new StringBuffer();
        String delim = "";
        for (final String member : members) {
            buffer.append(delim).append(member);
            delim = ".";
        }
        return buffer.toString();
    }

    /**
     * Extension factories are asked before the default one, so an extension can replace the
     * built-in resolver for a name.
     */
    private FieldResolver createResolverForString(String fieldName, IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
        FieldResolver fieldResolver = AutocompletionExtensionManager.getInstance().findResolverFactoryFor(fieldName, configurationRef);
        if (fieldResolver != null){
            return fieldResolver;
        }
        return DefaultFieldResolverFactory.getInstance().createResolverForString(fieldName, configurationRef);
    }
}
