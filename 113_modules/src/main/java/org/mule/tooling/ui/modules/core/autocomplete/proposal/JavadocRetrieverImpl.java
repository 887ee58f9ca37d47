/*
 * Returns documentation that was either given directly or read as HTML from a Java element,
 * falling back to a plain text when that read yields nothing. A non-blank fetched result is cached
 * in the javadoc field, so later calls skip the lookup.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.mule.tooling.core.MuleCorePlugin;

public class JavadocRetrieverImpl implements JavadocRetriever {
	private IMember member;
	private String simpleJavadoc;
	private String javadoc;

	public JavadocRetrieverImpl(String javadoc) {
		this.javadoc = javadoc;
	}

	public JavadocRetrieverImpl(IMember member) {
		this.member = member;
	}

	public JavadocRetrieverImpl(IMember member, String simpleJavadoc) {
		this.member = member;
		this.simpleJavadoc = simpleJavadoc;
	}

	@Override
	public String getJavadoc() {
		// The text-only constructor and any earlier successful lookup both end here, before member
		// is touched.
		if (javadoc != null)
			return javadoc;
		String retrievedJavadoc = retrieveJavadoc();
		boolean javadocNotBlank = StringUtils.isNotBlank(retrievedJavadoc);
		if (javadocNotBlank) {
			javadoc = retrievedJavadoc;
			return retrievedJavadoc;
		}
		// Blank or failed lookups are not cached, so every call retries before returning the
		// fallback, which is empty when none was given.
		return getSimpleJavadoc();
	}

	private String getSimpleJavadoc() {
		return simpleJavadoc != null ? simpleJavadoc : "";
	}

	private String retrieveJavadoc() {
		Reader htmlContentReader = null;
		try {
			// Elements without an openable container are treated as having no documentation.
			htmlContentReader = member.getOpenable() != null ? JavadocContentAccess.getHTMLContentReader(member, true, true) : null;
			return htmlContentReader != null ? getString(htmlContentReader) : null;
		} catch (JavaModelException e) {
			MuleCorePlugin.logError("Error retrieving javadoc", e);
			return null;
		}
	}

	private String getString(Reader reader) {
		try {
			return IOUtils.toString(reader);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}

}
