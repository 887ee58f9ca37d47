/*
 * Resolves the top level of a MEL expression. It supplies built-in root fields and functions,
 * merged with ones contributed for the node in the current evaluator configuration. Field
 * completions also get matching keywords, and method completions get statement templates. Member
 * lookups after a name or a dot are handed to DotFieldResolver. The built-in definitions are
 * static maps, filled on first use and shared by all instances. Contributed definitions are put
 * after the built-ins, so a contributed entry with the same key replaces the built-in one.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.DotFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Keyword;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

/**
 * Contains the default MEL root fields and methods.
 */
public class MELRootFieldResolver extends MuleExpressionFieldResolver {

	/**
	 * Shared cache of built-in fields, filled by getRootFieldDefinitions the first time it is
	 * found empty; callers receive this same map instance.
	 */
	private static Map<String, FieldDefinition> fields = new HashMap<>();
	/**
	 * Shared cache of built-in functions, filled by getRootMethodDefinitions the first time it is
	 * found empty.
	 */
	private static Map<String, FunctionDefinition> methods = new HashMap<>();

	public MELRootFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
		super(configurationRef);
	}

	@Override
	public FieldResolver getFieldResolver(String name) {
		// A bare "." gets a fresh DotFieldResolver; any other name is resolved through a
		// DotFieldResolver's own lookup, not through this root scope.
		if (name.equals(".")) {
			return new DotFieldResolver(configurationRef);
		}
		FieldResolver fieldResolver = new DotFieldResolver(configurationRef).getFieldResolver(name);
		return fieldResolver;
	}

	@Override
	public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String fieldFilter) {
		// Keywords are appended to the list the superclass returns, so that list must be mutable.
		List<ComparableCompletionProposal> result = super.getFields(replacementRange, fieldFilter);
		addKeywordProposals(result, replacementRange, fieldFilter);
		return result;
	}

	private void addKeywordProposals(List<ComparableCompletionProposal> result, IRegion replacementRange, String fieldFilter) {
		// A null or empty filter adds no keywords. Otherwise the match is a case-insensitive
		// prefix test, so a filter in upper case still finds keywords spelled in lower case.
		if (!StringUtils.isEmpty(fieldFilter)) {
			for (Keyword keyword : Keyword.values()) {
				if (keyword.toString().toLowerCase().startsWith(fieldFilter.toLowerCase())) {
					result.add(ProposalFactory.createKeywordProposal(keyword.toString(), replacementRange));
				}
			}
		}
	}

	@Override
	public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String methodFilter) {
		// Templates are appended to the superclass result, which again must be a mutable list.
		List<ComparableCompletionProposal> result = super.getMethods(replacementRange, methodFilter);
		addTemplateProposals(result, replacementRange, methodFilter);
		return result;
	}

	@Override
	protected Map<String, FunctionDefinition> getMethodDefinitions() {
		// This local map hides the static field of the same name. A fresh map is built on every
		// call so that merging in contributed entries never changes the shared cache.
		Map<String, FunctionDefinition> methods = new HashMap<>();
		methods.putAll(getRootMethodDefinitions());
		methods.putAll(getExtendedMethodDefinitions());
		return methods;
	}

	@Override
	protected Map<String, FieldDefinition> getFieldDefinitions() {
		// Hides the static field in the same way; built-ins go in first so that contributed fields
		// with equal keys win.
		Map<String, FieldDefinition> fields = new HashMap<>();
		fields.putAll(getRootFieldDefinitions());
		fields.putAll(getExtendedFieldDefinitions());
		return fields;
	}

	private Map<String, FunctionDefinition> getExtendedMethodDefinitions() {
		Map<String, FunctionDefinition> methodDefinitions;
		// The checks short-circuit from left to right. A missing reference, configuration or node
		// gives an empty map, so only the built-ins remain.
		if (configurationRef == null || configurationRef.get() == null || configurationRef.get().getNode() == null) {
			methodDefinitions = Collections.emptyMap();
		} else {
			methodDefinitions = ExtendedMELCompletionManager.getMethodDefinitions(configurationRef.get().getNode());
		}
		return methodDefinitions;
	}

	private Map<String, FieldDefinition> getExtendedFieldDefinitions() {
		Map<String, FieldDefinition> fieldDefinitions;
		if (configurationRef == null || configurationRef.get() == null || configurationRef.get().getNode() == null) {
			fieldDefinitions = Collections.emptyMap();
		} else {
			fieldDefinitions = ExtendedMELCompletionManager.getFieldDefinitions(configurationRef.get().getNode());
		}
		return fieldDefinitions;
	}

	private void addTemplateProposals(List<ComparableCompletionProposal> proposals, IRegion replacementRange, String methodFilter) {
		// Templates are offered only for a non-empty filter. The test is reversed: the template
		// keyword must start with the typed text, so "i" offers both if templates, and "wh" offers
		// both do/while and while.
		if (!StringUtils.isEmpty(methodFilter)) {
			//if/else proposals
			if ("if".startsWith(methodFilter.toLowerCase())) {
				// Each region is an (offset, length) pair over the template text: (3, 9) covers
				// "condition" in "if(condition){}else{}".
				proposals.add(ProposalFactory.createTemplateProposal("if(condition){}else{}", "if", "if/else statement",
						Arrays.asList(new IRegion[] { new Region(3, 9) }), replacementRange));
				// The regions (0, 9), (11, 9) and (23, 10) cover "condition", "trueValue" and
				// "falseValue" in the template string.
				proposals.add(ProposalFactory.createTemplateProposal("condition? trueValue : falseValue ;", "inline if",
						"inline if statement", Arrays.asList(new IRegion[] { new Region(0, 9), new Region(11, 9), new Region(23, 10) }),
						replacementRange));
			}
			//foreach proposals
			if ("foreach".startsWith(methodFilter.toLowerCase())) {
				// The regions (9, 4) and (16, 8) cover "item" and "iterable".
				proposals.add(ProposalFactory.createTemplateProposal("foreach (item : iterable) {}", "foreach", "foreach statement",
						Arrays.asList(new IRegion[] { new Region(9, 4), new Region(16, 8) }), replacementRange));
			}
			//do while proposals
			if ("do/while".startsWith(methodFilter.toLowerCase()) || "while".startsWith(methodFilter.toLowerCase())) {
				// The region (14, 9) covers "condition" after "do { } while (".
				proposals.add(ProposalFactory.createTemplateProposal("do { } while (condition);", "do/while", "do/while statement",
						Arrays.asList(new IRegion[] { new Region(14, 9) }), replacementRange));
			}
			//while proposals
			if ("while".startsWith(methodFilter.toLowerCase())) {
				// The region (7, 9) covers "condition" after "while (".
				proposals.add(ProposalFactory.createTemplateProposal("while (condition) {}", "while", "while statement",
						Arrays.asList(new IRegion[] { new Region(7, 9) }), replacementRange));
			}
			//until proposals
			if ("until".startsWith(methodFilter.toLowerCase())) {
				// Same layout as while, because "until" also has five letters: the region (7, 9)
				// covers "condition".
				proposals.add(ProposalFactory.createTemplateProposal("until (condition) {}", "until", "until statement",
						Arrays.asList(new IRegion[] { new Region(7, 9) }), replacementRange));
			}
		}

	}

	/**
	 * Root level method proposals.
	 */
	public static Map<String, FunctionDefinition> getRootMethodDefinitions() {
		// The cache is filled only while it is empty. Overloads share a function name but need
		// different map keys, so the suffixes _2 and _3 keep "xpath", "dw" and "regex" with more
		// parameters from overwriting the one-argument forms.
		if (methods.isEmpty()) {
			methods.put("xpath", new FunctionDefinition("xpath", new String[] { "xPathExpression" }, "org.dom4j.Node",
					"allows to evaluate XPath expressions.\n"
							+ " xpath(xPathExpression):dom4j Node: applies the xPathExpression to message.payload and returns dom4j Node with the result"));

			methods.put("dw", new FunctionDefinition("dw", new String[] { "dataWeaveExpression" }, Object.class.getName(),
					"allows to evaluate weave expressions.\n" + " weave(weaveExpression):Map  applies the weaveExpression to message and returns a Java object with the result"));

			methods.put("dw_2", new FunctionDefinition("dw", new String[] { "dataWeaveExpression", "mimeType" }, Object.class.getName(),
					"allows to evaluate weave expressions.\n" + " weave(weaveExpression,mimeType):Object  applies the weaveExpression to message and returns the result with the given mime type."));

			methods.put("xpath_2", new FunctionDefinition("xpath", new String[] { "xPathExpression", "xmlElement" }, "org.dom4j.Node",
					"allows to evaluate XPath expressions.\n"
							+ " xpath(xPathExpression, xmlElement):dom4j Node: applies the xPathExpression to xmlElement and returns dom4j Node with the result"));

			methods.put("regex", new FunctionDefinition("regex", new String[] { "regularExpression" }, Object.class.getName(),
					"The regex function enables you to use regular expressions from within MEL\n" + "regex(regularExpression)- applies the regular expression to the payload and retrieve a single value or an array of values, depending on matches."));

			methods.put("regex_2", new FunctionDefinition("regex", new String[] { "regularExpression", "melExpression" }, Object.class.getName(),
					"The regex function enables you to use regular expressions from within MEL\n" + "regex(regularExpression, melExpression)- applies the regular expression to the melExpression result and retrieve null, a single value or an array of values, depending on matches."));

			methods.put("regex_3", new FunctionDefinition("regex", new String[] { "regularExpression", "melExpression", "matchFlags" }, Object.class.getName(),
					"The regex function enables you to use regular expressions from within MEL \n" + "regex(regularExpression, melExpression, matchFlags )- applies the regular expression to the melExpression result applying the regex matchFlags and retrieve null, a single value or an array of values, depending on matches."));
		}
		return methods;
	}

	/**
	 * Root level field proposals.
	 */
	public static Map<String, FieldDefinition> getRootFieldDefinitions() {
		// Filled once, like the method cache. Only vars and validator are given a type name; the
		// other root fields pass null.
		if (fields.isEmpty()) {
			fields.put("message", new FieldDefinition("message", "message", "Properties of the message that engine is processing.", null));
			fields.put("payload", new FieldDefinition("payload", "payload", "Mule message payload", null));
			fields.put("server", new FieldDefinition("server", "server", "Properties of the hardware, operating system, user, and network interface.", null));
			fields.put("mule", new FieldDefinition("mule", "mule", "Properties of the Mule instance on which the application is running.", null));
			fields.put("app", new FieldDefinition("app", "app", "Properties of the user application within which the current flow is deployed.", null));
			fields.put("vars", new FieldDefinition("vars", "vars", "Mule message variables", Map.class.getName()));
			fields.put("validator", new FieldDefinition("validator", "validator",
					"A class which allows executing instances of org.mule.extension.validation.internal.validator.AbstractValidator's from a MEL context.<br/>"
							+ "Unlike regular validations which throw an exception upon failure, the methods in this class will only return boolean values to indicate if the validation was successful or not. Also, no message is returned in either case.<br/>"
							+ "Since in this case we only care about the boolean result of the validation, all validations will be executed with the same ValidationContext.<br/>"
							+ "Validator instances are not reused. A new one is created each time.<br/>"
							+ "<b>Since 3.7.0</b>",
					"org.mule.extension.validation.internal.el.ValidatorElContext"));
		}
		return fields;
	}
}
