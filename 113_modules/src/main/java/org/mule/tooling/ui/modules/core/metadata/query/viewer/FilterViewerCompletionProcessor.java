/*
 * Supplies content-assist proposals for one filter expression. The text before the caret is split
 * into the word being typed and the context before it. That context is tokenized with
 * FilterScriptTokenizer, and the type of its last token picks what to propose next: field names
 * come from the QueryBuilderFieldProvider, comparison operators from each field's
 * DsqlQueryOperatorsMetaDataFieldProperty, sample values from the field's DataType, and AND/OR
 * only when the constructor flags allow them. Every proposal is inserted at the caret with
 * replacement length 0, so no typed text is replaced, and its cursor position puts the caret after
 * the insert or inside quotes or brackets.
 */
package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.dsql.DsqlQueryOperatorsMetaDataFieldProperty;
import org.mule.common.metadata.field.property.dsql.DsqlWhereMetaDataFieldProperty;
import org.mule.common.query.expression.Operator;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.metadata.query.QueryBuilderFieldProvider;

public class FilterViewerCompletionProcessor implements IContentAssistProcessor {

	public static final String BOOLEAN_LITERAL = "Boolean literal";
	public static final String NUMBER_LITERAL = "Number literal";
	public static final String DATE_TIME_LITERAL = "Date Time literal";
	public static final String DATE_LITERAL = "Date literal";
	public static final String STRING_LITERAL = "String literal";
	public static final String MEL_EXPRESSION = "MEL expression";
	public static final String OR = "OR ";
	public static final String AND = "AND ";

	private final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
	/**
	 * Typing '(' or ')' opens the proposal popup automatically, because this array is what
	 * getCompletionProposalAutoActivationCharacters returns.
	 */
	private final char[] PROPOSAL_ACTIVATION_CHARS = new char[] { '(', ')' };

	private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];
	private QueryBuilderFieldProvider fieldProvider;
	/**
	 * When false, getBinaryOperator never proposes the matching connective, whatever has been
	 * typed.
	 */
	private boolean allowsAnd;
	private boolean allowsOr;

	public FilterViewerCompletionProcessor(QueryBuilderFieldProvider fieldProvider, boolean allowsAnd, boolean allowsOr) {
		this.fieldProvider = fieldProvider;
		this.allowsAnd = allowsAnd;
		this.allowsOr = allowsOr;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

		try {
			IDocument document = viewer.getDocument();
			return getCompletion(document, offset);
		} catch (Exception e) {
			return NO_COMPLETIONS;
		}

	}

	public ICompletionProposal[] getCompletion(IDocument document, int offset) {

		String content = document.get();
		// lastWord is the partly typed token that ends at the caret; for "Name = Jo" with the
		// caret at the end it is "Jo".
		String lastWord = lastWord(document, offset);

		// No proposals inside MEL expressions or string literals
		if (lastWord.startsWith("#[") || lastWord.startsWith("'")) {
			return new ICompletionProposal[0];
		}
        
		ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// The context stops where the last word begins, so the tokenizer sees only finished
		// tokens; for "Name = Jo" the context is "Name = ".
		String context = content.substring(0, offset - lastWord.length());

		List<ScriptToken> tokens = new FilterScriptTokenizer().getTokens(context);
		if (tokens.isEmpty()) {
			result.addAll(getFieldsNames(offset, lastWord));
		} else {

			ScriptToken scriptToken = tokens.get(tokens.size() - 1);
			FilterTokenType type = (FilterTokenType) scriptToken.getType();
			switch (type) {
			case FIELD_NAME:
				List<ICompletionProposal> logicalOperator = getLogicalOperator(offset, scriptToken.getValue());
				for (ICompletionProposal proposal : logicalOperator) {
					// The typed word is not lowercased here but the display string is, so only
					// lower-case prefixes filter correctly; an empty word keeps every operator.
					if (proposal.getDisplayString().toLowerCase().startsWith(lastWord))
						result.add(proposal);
				}
				break;
			case BINARY_OPERATOR:
			case OPEN_SCOPE:
				result.addAll(getFieldsNames(offset, lastWord));
				break;
			case LOGICAL_OPERATOR:
				if (tokens.size() >= 2) {
					// A value proposal needs the field that sits before the operator, so the token
					// two from the end must be a field name; otherwise nothing is offered.
					ScriptToken fieldNameToken = tokens.get(tokens.size() - 2);
					if (fieldNameToken.getType() == FilterTokenType.FIELD_NAME) {
						result.addAll(getSampleValue(offset, fieldNameToken.getValue()));
					}
				}
				break;
			default:
				// After a value or any other token, connectives are offered; the word is
				// lowercased first, so typed "AN" is matched as "an".
				result.addAll(getBinaryOperator(offset, lastWord.toLowerCase()));

			}
		}

		return result.toArray(new ICompletionProposal[result.size()]);
	}

	private List<ICompletionProposal> getSampleValue(int offset, String value) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();

		// The field's DataType chooses the literal shape, and every branch also offers a MEL
		// expression.
		DataType fieldType = fieldProvider.getFieldType(value);
		switch (fieldType) {
		case BOOLEAN:
			result.add(new CompletionProposal("true", offset, 0, "true".length(), null, BOOLEAN_LITERAL, new ContextInformation(
					BOOLEAN_LITERAL, BOOLEAN_LITERAL), "Boolean Literal"));
			result.add(createMelExpperessionSugestion(offset));
			break;
		case NUMBER:
		case INTEGER:
		case DOUBLE:
		case LONG:
			result.add(new CompletionProposal("0", offset, 0, "0".length(), null, NUMBER_LITERAL, new ContextInformation(
					NUMBER_LITERAL, NUMBER_LITERAL), "Number Literal"));
			result.add(createMelExpperessionSugestion(offset));
			break;
		case STRING:
		case ENUM:
			// The cursor position 1 leaves the caret between the two quotes of the inserted ''.
			result.add(new CompletionProposal("''", offset, 0, "'".length(), null, STRING_LITERAL, new ContextInformation(STRING_LITERAL,
					STRING_LITERAL), STRING_LITERAL));
			result.add(createStringMelExpperessionSugestion(offset));
			break;
		case DATE:
			// DATE and DATE_TIME propose the current moment as a ready-made example, formatted in
			// the default time zone.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateLiteral = dateFormat.format(new Date());
			result.add(new CompletionProposal(dateLiteral, offset, 0, dateLiteral.length(), null, DATE_LITERAL, new ContextInformation(
					DATE_LITERAL, DATE_LITERAL), "Date Literal yyyy-mm-dd"));
			result.add(createMelExpperessionSugestion(offset));
			break;
		case DATE_TIME:
			DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			String dateTimeLiteral = dateTimeFormat.format(new Date());
			result.add(new CompletionProposal(dateTimeLiteral, offset, 0, dateTimeLiteral.length(), null, DATE_TIME_LITERAL,
					new ContextInformation(DATE_TIME_LITERAL, DATE_TIME_LITERAL), "Date Time Literal yyyy-mm-ddThh:MM:ssZ"));
			result.add(createMelExpperessionSugestion(offset));
			break;
		
		default:
			result.add(createMelExpperessionSugestion(offset));
			break;
		}

		return result;
	}

	protected CompletionProposal createMelExpperessionSugestion(int offset) {
		// The cursor position 2 lands inside the brackets of #[]; the string variant below uses 3
		// to land inside '#[]'.
		return new CompletionProposal("#[]", offset, 0, "#[".length(), null, MEL_EXPRESSION,
				new ContextInformation(MEL_EXPRESSION, MEL_EXPRESSION), MEL_EXPRESSION);
	}

	protected CompletionProposal createStringMelExpperessionSugestion(int offset) {
		return new CompletionProposal("'#[]'", offset, 0, "'#[".length(), null, MEL_EXPRESSION,
				new ContextInformation(MEL_EXPRESSION, MEL_EXPRESSION), MEL_EXPRESSION);
	}

	private List<ICompletionProposal> getFieldsNames(int offset, String name) {
		List<ICompletionProposal> result = new ArrayList<>();

		Collection<MetaDataField> fields = fieldProvider.getFields();

		for (MetaDataField field : fields) {
			// The prefix match below is case-sensitive, so typed "na" does not propose a field
			// named Name.
			String fieldName = field.getName();
			// Only fields usable in a WHERE clause are proposed
			if (field.hasProperty(DsqlWhereMetaDataFieldProperty.class) && fieldName.startsWith(name)) {
				String type = fieldProvider.getFieldType(fieldName).name();
				// Only the untyped remainder plus a space is inserted, with the caret after the
				// space; for field Name and typed "Na" the insert is "me " and the cursor position
				// is 4 - 2 + 1 = 3. The display reads e.g. "Name : String", from the DataType name
				// lowercased and then capitalized.
				result.add(new CompletionProposal(fieldName.substring(name.length()) + " ", offset, 0, fieldName.length() - name.length() + 1, null,
						fieldName + " : " + StringUtils.capitalize(type.toLowerCase()), new ContextInformation(fieldName, fieldName),
						fieldName));
			}
		}
		return result;
	}

	private List<ICompletionProposal> getBinaryOperator(int offset, String word) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// An empty word, meaning the caret follows a delimiter, proposes the full connectives with
		// the caret after their trailing space.
		if (StringUtils.isEmpty(word)) {
			if (allowsAnd) {
				result.add(new CompletionProposal(AND, offset, 0, AND.length()));
			}
			if (allowsOr) {
				result.add(new CompletionProposal(OR, offset, 0, OR.length()));
			}
		} else {
			if (allowsAnd) {
				// Typed "An" arrives lowercased as "an", fails the upper-case test, and then
				// matches "and ", so the insert is "d " with the display string "AND ".
				if (AND.startsWith(word)) {
					String completion = AND.substring(word.length());
					result.add(new CompletionProposal(completion, offset, 0, completion.length(), null, AND, null, null));
				} else {
					if (AND.toLowerCase().startsWith(word)) {
						String completion = AND.toLowerCase().substring(word.length());
						result.add(new CompletionProposal(completion, offset, 0, completion.length(), null, AND, null, null));
					}
				}
			}
			if (allowsOr) {
				if (OR.startsWith(word)) {
					String completion = OR.substring(word.length());
					result.add(new CompletionProposal(completion, offset, 0, completion.length(), null, OR, null, null));
				} else {
					if (OR.toLowerCase().startsWith(word)) {
						String completion = OR.toLowerCase().substring(word.length());
						result.add(new CompletionProposal(completion, offset, 0, completion.length(), null, OR, null, null));
					}
				}
			}
		}
		return result;
	}

	private List<ICompletionProposal> getLogicalOperator(int offset, String fieldName) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();

		MetaDataField fieldByName = fieldProvider.getFieldByName(fieldName);
		List<Operator> supportedOperators = new ArrayList<Operator>();
		// A field without an operators property yields no operator proposals.
		if (fieldByName.hasProperty(DsqlQueryOperatorsMetaDataFieldProperty.class)) {
			DsqlQueryOperatorsMetaDataFieldProperty operatorsProperty = fieldByName.getProperty(DsqlQueryOperatorsMetaDataFieldProperty.class);
			supportedOperators.addAll(operatorsProperty.getSupportedOperators());

		}

		for (Operator operator : supportedOperators) {
			String operatorName = operator.toString();
			// Each operator's toString text is inserted with a trailing space, and the caret is
			// placed after that space.
			result.add(new CompletionProposal(operatorName + " ", offset, 0, operatorName.length() + 1));
		}
		return result;
	}

	private String lastWord(IDocument doc, int offset) {
		StringBuilder result = new StringBuilder();
		try {

			// Scans backwards from the character before the caret, prepending each one, until it
			// reaches a delimiter or the document start; for "A>=5" with the caret at the end the
			// result is "5".
			for (int n = offset - 1; n >= 0; n--) {
				char c = doc.getChar(n);
				switch (c) {
				case '<':
				case '>':
				case '=':
				case ' ':
				case '(':
				case ')':
					return result.toString();
				default:
					result.insert(0, c);
				}
			}
		} catch (BadLocationException e) {
			// On a bad offset the error is logged and the characters gathered so far are returned.
			ModulesActivator.logError("Error while searching for last word", e);
		}
		return result.toString();
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// No context information is ever offered; only completion proposals are.
		return NO_CONTEXTS;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return PROPOSAL_ACTIVATION_CHARS;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
