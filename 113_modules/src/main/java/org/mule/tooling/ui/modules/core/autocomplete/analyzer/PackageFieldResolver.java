/*
 * Offers code-completion proposals for the members of one Java package, looked up in the Java
 * project held by the shared configuration reference. The constructor runs a Java search once and
 * keeps the matching package fragments. getFields walks each fragment and proposes its source
 * classes, its top-level binary classes and the packages nested below it whose remaining name
 * starts with the typed prefix. The other resolver methods return null, so no fields, methods or
 * deeper resolvers come from a package.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jface.text.IRegion;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

public class PackageFieldResolver implements FieldResolver {

    private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;
    private List<IPackageFragment> packageFragments;

    public PackageFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef, String packageName) {
        super();
        this.configurationRef = configurationRef;
        // The search runs only here, so configurationRef must already hold a configuration with a
        // project, and packages that appear later are not seen by this instance.
        this.packageFragments = getPackageFragment(packageName);
    }

    @Override
    public FieldResolver getFieldResolver(String fieldName) {
        return null;
    }

    @Override
    public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
        // A set, so a proposal found through several matching fragments is kept once, as far as
        // the proposal's equals allows.
        Set<ComparableCompletionProposal> result = new HashSet<ComparableCompletionProposal>();
        for (IPackageFragment packageFragment : packageFragments) {
            if (packageFragment != null) {
                // One try covers all three loops, so a JavaModelException drops the rest of that
                // fragment while keeping what was added before it and going on to the next
                // fragment.
                try {
                    ICompilationUnit[] cus = packageFragment.getCompilationUnits();
                    for (ICompilationUnit cu : cus) {
                        String elementName = cu.getElementName();
                        // Strips the extension, e.g. "Foo.java" becomes "Foo". An empty lastWord
                        // matches every name.
                        String cuName = elementName.substring(0, elementName.length() - ".java".length());
                        if (cuName.startsWith(lastWord)) {
                            result.add(ProposalFactory.createJavaClassProposal(cuName, cuName, null, replacementRange));
                        }
                    }
                    IClassFile[] classFiles = packageFragment.getClassFiles();
                    for (IClassFile cf : classFiles) {
                        String elementName = cf.getElementName();
                        String cuName = elementName.substring(0, elementName.length() - ".class".length());
                        // Skips binary names with '$', such as "Foo$Bar.class", so only top-level
                        // classes are proposed.
                        if (cuName.startsWith(lastWord) && !cuName.contains("$")) {
                            result.add(ProposalFactory.createJavaClassProposal(cuName, cuName, null, replacementRange));
                        }
                    }
                    List<IPackageFragment> subPackages = getSubPackages(packageFragment);
                    for (IPackageFragment pf : subPackages) {
                        String elementName = pf.getElementName();
                        // Drops the parent name and its dot: with parent "a.b", child "a.b.c.d"
                        // gives "c.d", so deeper packages are proposed with a dotted remainder.
                        String subPackageName = elementName.substring(packageFragment.getElementName().length() + 1);
                        if (!StringUtils.isBlank(subPackageName) && subPackageName.startsWith(lastWord)) {
                            result.add(ProposalFactory.createPackageProposal(subPackageName, replacementRange));
                        }
                    }
                } catch (JavaModelException e) {
                    // Do nothing
                }
            }
        }
        // Order follows the set's iteration, not any sort.
        return new ArrayList<ComparableCompletionProposal>(result);
    }

    private static List<IPackageFragment> getSubPackages(IPackageFragment p) throws JavaModelException {
        List<IPackageFragment> result = new ArrayList<IPackageFragment>();
        // Looks only at packages in the same fragment root as p, and the cast expects every child
        // of the root to be a package fragment.
        for (IJavaElement iJavaElement : ((IPackageFragmentRoot) p.getParent()).getChildren()) {
            IPackageFragment pf = (IPackageFragment) iJavaElement;
            String name = p.getElementName();
            String otherName = pf.getElementName();
            // Requiring the trailing dot keeps "a.bc" from counting as a subpackage of "a.b".
            if (otherName.startsWith(name + ".") && !otherName.equals(name)) {
                result.add(pf);
            }
        }
        return result;
    }

    @Override
    public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
        return null;
    }

    @Override
    public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
        return null;
    }

    protected List<IPackageFragment> getPackageFragment(String packageName) {
        final List<IPackageFragment> response = new ArrayList<IPackageFragment>();
        // Limit 0 and match rule 0 ask for package declarations whose name matches packageName
        // exactly.
        SearchPattern pattern = SearchPattern.createPattern(packageName, IJavaSearchConstants.PACKAGE, 0, 0);
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { configurationRef.get().getProject().getJavaProject() });
        SearchParticipant[] participants = new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() };
        SearchRequestor requestor = new SearchRequestor() {

            @Override
            public void acceptSearchMatch(SearchMatch match) throws CoreException {
                // Only package fragment matches are kept.
                if (match.getElement() instanceof IPackageFragment) {
                    response.add((IPackageFragment) match.getElement());
                }
            }
        };
        try {
            // Runs synchronously on the calling thread. The null monitor gives no progress
            // reporting and no cancellation.
            new SearchEngine().search(pattern, participants, scope, requestor, new NullProgressMonitor());
        } catch (CoreException e) {
            // On failure the warning is logged and the matches gathered so far are returned,
            // possibly none, which makes getFields return an empty list.
            MuleCorePlugin.logWarning("Classpath is incorrect", e);
        }
        return response;
    }
}
