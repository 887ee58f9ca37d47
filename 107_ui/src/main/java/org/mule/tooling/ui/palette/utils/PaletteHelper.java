/*
 * Shared palette utilities, reached through the single constant INSTANCE or through static
 * methods. It keeps a process-wide set of skipped id and category pairs, matches search text
 * against keywords, resolves and sorts categories, collects the module ids tied to a palette item,
 * and builds a GEF creation factory by visiting a definition's kind.
 */
package org.mule.tooling.ui.palette.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.ui.palette.AddModuleCreationFactoryDecorator;
import org.mule.tooling.ui.palette.ContainerCreationFactory;
import org.mule.tooling.ui.palette.EndpointCreationFactory;
import org.mule.tooling.ui.palette.PatternCreationFactory;
import org.mule.tooling.ui.palette.SplitterCreationFactory;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinitionDecorator;
import org.mule.tooling.utils.ObjectHolder;

public enum PaletteHelper {
    INSTANCE;

    static {
        definitionsToSkip = new HashSet<String>();
    }

    /**
     * Filled in the static block above and keyed by combine. Since it is a set, adding the same
     * pair twice leaves one key.
     */
    private static Set<String> definitionsToSkip;

    /**
     * True only after addDefinitionToSkip was called with the same id and category; no code here
     * ever removes a key.
     */
    public boolean skip(String id, String category) {
        return definitionsToSkip.contains(combine(id, category));
    }

    public void addDefinitionToSkip(String id, String category) {
        definitionsToSkip.add(combine(id, category));
    }
    
    /**
     * For example, id "a" with category "b" gives the key "a:b".
     */
    private static String combine(String id, String category) {
        return id + ":" + category;
    }

    /**
     * The filter must be non-empty, have no space and be at least two characters long. Only the
     * filter is lowercased, so a keyword's prefix must itself be lower case to match. For example,
     * "Htt" becomes "htt" and matches "http", while "h" and "http req" never match.
     */
    public boolean hasKeywords(List<Keyword> keywords, String filterString) {
        if (keywords != null) {
            for (Keyword keyword : keywords) {

                if (!StringUtils.isEmpty(filterString) && !filterString.contains(" ") && filterString.length() > 1
                        && keyword.getKeyword().startsWith(filterString.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Uses the same rule as hasKeywords but returns the weight of the first matching keyword in
     * list order. It returns 0 when there is no match or the list is null.
     */
    public int getKeywordWeight(List<Keyword> keywords, String filterString) {
        if (keywords != null) {
            for (Keyword keyword : keywords) {

                if (!StringUtils.isEmpty(filterString) && !filterString.contains(" ") && filterString.length() > 1
                        && keyword.getKeyword().startsWith(filterString.toLowerCase())) {
                    return keyword.getWeight();
                }
            }
        }

        return 0;
    }

    /**
     * Returns null instead of failing when the project has no server definition.
     */
    public String getRuntimeVersion(IMuleProject muleProject) {
        return muleProject.getServerDefinition() == null ? null : muleProject.getServerDefinition().getVersionWithEESign();
    }

    /**
     * Names the manager cannot resolve are dropped. The rest go into a new list sorted by
     * CategoryDefinition's natural order, so the input order does not matter, and duplicate names
     * give duplicate entries.
     */
    public List<CategoryDefinition> getSortedCategoryDefinitions(Collection<String> categoryNames, IMuleModuleManager moduleManager) {
        List<CategoryDefinition> categoryDefinitions = new ArrayList<>();
        for ( String categoryName : categoryNames ) {
           Optional<CategoryDefinition> optionalCategory = moduleManager.getCategory(categoryName);
           if ( optionalCategory.isPresent() ) {
               categoryDefinitions.add(optionalCategory.get());
           }
        }
        Collections.sort(categoryDefinitions);
        return categoryDefinitions;
    }

    /**
     * A SearchResult gives back its own live set. A decorator with a definition gives a
     * one-element set holding the bundle symbolic name. Anything else, including null, gives an
     * immutable empty set.
     */
    public static Set<String> getModuleIdsContaining(Object entry) {
        if ( entry instanceof SearchResult ) {
            return ( (SearchResult) entry ).getAvailableModules();
        }
        if ( entry instanceof SimpleNodeDefinitionDecorator ) {
            SimpleNodeDefinitionDecorator snds = (SimpleNodeDefinitionDecorator) entry;
            NodeDefinition nodeDefinition = snds.getNodeDefinition();
            if ( nodeDefinition != null ) {
                return Stream.of(nodeDefinition.getBundleSymbolicName()).collect(Collectors.toSet());
            }
        }
        return Collections.emptySet();
    }
    
    /**
     * The decorator built here carries no module ids.
     */
    public static CreationFactory createEntry(NodeDefinition def) {
        return createFactory(def, Collections.emptySet());
    }
    
    /**
     * Pattern, endpoint, container and splitter definitions each get a matching creation factory
     * wrapped with modulesIds. Global, nested, nested container and route definitions are only
     * logged and leave the holder unset.
     */
    public static CreationFactory createFactory(NodeDefinition def, Set<String> modulesIds) {
        // Lets the anonymous visitor pass its result out, since it cannot assign a local variable.
        ObjectHolder<CreationFactory> entry = new ObjectHolder<>();
        def.accept(new NodeDefinitionVisitor() {

            @Override
            public void visitPatternDefinition(PatternDefinition patternDefinition) {
                entry.set(new AddModuleCreationFactoryDecorator(new PatternCreationFactory(patternDefinition), modulesIds));
            }

            @Override
            public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
                entry.set(new AddModuleCreationFactoryDecorator(new EndpointCreationFactory(endpointDefinition), modulesIds));
            }

            @Override
            public void visitContainerDefinition(ContainerDefinition containerDefinition) {
                entry.set(new AddModuleCreationFactoryDecorator(new ContainerCreationFactory(containerDefinition), modulesIds));
            }

            @Override
            public void visitSplitterDefinition(SplitterDefinition splitterDefinition) {
                entry.set(new AddModuleCreationFactoryDecorator(new SplitterCreationFactory(splitterDefinition), modulesIds));
            }

            @Override
            public void visitGlobalDefinition(GlobalDefinition globalDefinition) {
                logUnexpectedCall(globalDefinition);
            }

            @Override
            public void visitNestedDefinition(NestedDefinition nestedDefinition) {
                logUnexpectedCall(nestedDefinition);
            }

            @Override
            public void visitNestedContainerDefinition(NestedContainerDefinition nestedContainerDefinition) {
                logUnexpectedCall(nestedContainerDefinition);
            }

            @Override
            public void visitRouteDefinition(RouteDefinition routeDefinition) {
                logUnexpectedCall(routeDefinition);
            }

            // The RuntimeException is never thrown; creating it captures the current call stack,
            // which is handed to logError.
            protected void logUnexpectedCall(NodeDefinition definition) {
                MuleCorePlugin.logError("PaletteHelper called with unsupported class [" + definition.getClass() + "] Id:" + definition.getId(), new RuntimeException());
            }
        });
    
        
        // Holds the factory set by one of the four supported visits.
        return entry.get();
    }
}
