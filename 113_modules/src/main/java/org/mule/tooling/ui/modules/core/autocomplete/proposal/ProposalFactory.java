/*
 * Static factory for completion proposals, built from raw strings, JDT elements or analyzer
 * definitions. The field, class, keyword, package and map-key builders pass their arguments
 * straight to constructors. The method builders work out three things: a short signature used as
 * the template pattern, a full signature with the return type used as the template name, and the
 * regions of the parameter placeholders within the short signature. They then wrap these in a
 * CompletionTemplate tied to CONTENT_TYPE.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.IRegion;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.mel.templates.CompletionTemplate;
import org.mule.tooling.ui.modules.core.autocomplete.utils.JavaModelUtils;

public class ProposalFactory {

	/**
	 * The same content-type id that the template-based proposal classes hard-code for their
	 * contexts.
	 */
	public static final String CONTENT_TYPE = "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE";

	public static FieldCompletionProposal createFieldProposal(String script, String label, String doc, IRegion replacementRange, int cursorPosition) {
		return new FieldCompletionProposal(script, label, doc, replacementRange, cursorPosition);
	}

	public static FieldCompletionProposal createFieldProposal(IField field, String label, IRegion replacementRange) {
		// The field's element name becomes the replacement; the label doubles as the
		// documentation.
		return new FieldCompletionProposal(field.getElementName(), label, label, replacementRange);
	}

	public static FieldCompletionProposal createFieldProposal(String script, String label, String doc, IRegion replacementRange) {
		return new FieldCompletionProposal(script, label, doc, replacementRange);
	}

	public static FieldCompletionProposal createFieldProposal(FieldDefinition fieldDefinition, IRegion replacementRange) {
		return createFieldProposal(fieldDefinition.getName(), fieldDefinition.getLabel(), fieldDefinition.getDescription(), replacementRange);
	}

	public static JavaClassCompletionProposal createJavaClassProposal(String script, String label, String doc, IRegion replacementRange) {
		return new JavaClassCompletionProposal(script, label, doc, replacementRange);
	}

	public static KeywordCompletionProposal createKeywordProposal(String script, IRegion replacementRange) {
		return new KeywordCompletionProposal(script, replacementRange);
	}

	public static PackageCompletionProposal createPackageProposal(String packageName, IRegion replacementRange) {
		return new PackageCompletionProposal(packageName, replacementRange);
	}

	/**
	 * Throws JavaModelException when JDT cannot read the return type or parameter names.
	 */
	public static MethodCompletionProposal createMethodProposal(IMethod method, IRegion replacementRange) throws JavaModelException {
		// The return type is resolved relative to the method's declaring type.
		String returnType = JavaModelUtils.getResolvedTypeName(method.getReturnType(), method.getDeclaringType());

		String name = method.getElementName();
		String[] parameters = method.getParameterNames();
		String signature = SignatureUtils.getSignature(name, parameters);
		// Placeholder regions are located inside the short signature by parameter name.
		List<IRegion> variables = SignatureUtils.resolveRegions(signature, parameters);
		String fullSignature = SignatureUtils.getFullSignature(name, parameters, returnType);

		// Documentation comes from this retriever, so the template description is left empty.
		JavadocRetriever javadocRetriever = new JavadocRetrieverImpl(method, returnType);
		return new MethodCompletionProposal(javadocRetriever, new CompletionTemplate(fullSignature, "", signature, CONTENT_TYPE, variables), replacementRange);
	}

	/**
	 * Analyzer definitions need no JDT access, so nothing is thrown; the description becomes the
	 * template description, which MethodCompletionProposal wraps as its Javadoc.
	 */
	public static MethodCompletionProposal createMethodProposal(FunctionDefinition methodDefinition, IRegion replacementRange) {
		String name = methodDefinition.getName();
		String[] parameters = methodDefinition.getParameters();
		String fullSignature = SignatureUtils.getFullSignature(name, parameters, methodDefinition.getReturnType());
		String signature = SignatureUtils.getSignature(name, parameters);
		String description = methodDefinition.getDescription();
		CompletionTemplate completionTemplate = new CompletionTemplate(fullSignature, description, signature, CONTENT_TYPE, SignatureUtils.resolveRegions(signature, parameters));
		return new MethodCompletionProposal(completionTemplate, replacementRange);
	}

	public static TemplateCompletionProposal createTemplateProposal(String pattern, String name, String description, List<IRegion> variables, IRegion replacementRange) {
		// Argument order differs: pattern comes first here, but name comes first in
		// CompletionTemplate.
		return new TemplateCompletionProposal(new CompletionTemplate(name, description, pattern, CONTENT_TYPE, variables), replacementRange);
	}

	public static FieldCompletionProposal createMapKeyFieldProposal(String script, String label, String doc, IRegion replacementRange) {
		// MapKeyCompletionProposal must subclass FieldCompletionProposal to fit this return type.
		return new MapKeyCompletionProposal(script, label, doc, replacementRange);
	}
}
