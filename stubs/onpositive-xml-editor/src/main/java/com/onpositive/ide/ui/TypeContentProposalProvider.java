// Stand-in for outside code: proposals of the Java types on a project's class path whose simple name
// starts with the typed text (or whose qualified name does, when the text holds a dot).
package com.onpositive.ide.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.jdt.ui.ISharedImages;
import org.eclipse.jdt.ui.JavaUI;

public class TypeContentProposalProvider implements IContentProposalProvider {

	private final IProject project;
	private final int maxResults;

	public TypeContentProposalProvider(IProject project, int maxResults) {
		this.project = project;
		this.maxResults = maxResults;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		String typed = contents.substring(0, Math.min(position, contents.length())).trim();
		if (typed.isEmpty() || project == null) {
			return new IContentProposal[0];
		}
		final List<IContentProposal> result = new ArrayList<>();
		int dot = typed.lastIndexOf('.');
		char[] packagePrefix = dot < 0 ? null : typed.substring(0, dot).toCharArray();
		char[] namePrefix = typed.substring(dot + 1).toCharArray();
		try {
			IJavaProject javaProject = JavaCore.create(project);
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject });
			new SearchEngine().searchAllTypeNames(packagePrefix, SearchPattern.R_PREFIX_MATCH, namePrefix,
					SearchPattern.R_PREFIX_MATCH | SearchPattern.R_CAMELCASE_MATCH, IJavaSearchConstants.TYPE, scope, new TypeNameRequestor() {
						@Override
						public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName, char[][] enclosingTypeNames, String path) {
							if (result.size() >= maxResults) {
								return;
							}
							StringBuilder name = new StringBuilder();
							if (packageName.length > 0) {
								name.append(packageName).append('.');
							}
							for (char[] enclosing : enclosingTypeNames) {
								name.append(enclosing).append('.');
							}
							name.append(simpleTypeName);
							result.add(new TypeProposal(name.toString(), new String(simpleTypeName), new String(packageName)));
						}
					}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, new NullProgressMonitor());
		} catch (JavaModelException e) {
			// no Java model for the project: no proposals
		}
		return result.toArray(new IContentProposal[result.size()]);
	}

	private static final class TypeProposal implements IContentProposal, IHasImage {
		private final String qualifiedName;
		private final String simpleName;
		private final String packageName;

		TypeProposal(String qualifiedName, String simpleName, String packageName) {
			this.qualifiedName = qualifiedName;
			this.simpleName = simpleName;
			this.packageName = packageName;
		}

		@Override
		public String getContent() {
			return qualifiedName;
		}

		@Override
		public int getCursorPosition() {
			return qualifiedName.length();
		}

		@Override
		public String getLabel() {
			return packageName.isEmpty() ? simpleName : simpleName + " - " + packageName;
		}

		@Override
		public String getDescription() {
			return null;
		}

		@Override
		public Image getImage() {
			return JavaUI.getSharedImages().getImage(ISharedImages.IMG_OBJS_CLASS);
		}
	}
}
