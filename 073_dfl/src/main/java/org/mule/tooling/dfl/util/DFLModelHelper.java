/*
 * Static helpers for reading and editing a parsed DFL model. They pull directives of one kind out
 * of a document's header, find the Document that encloses any node, map keys and namespace
 * prefixes to QNames through the document's namespace directives, and prepare names by quoting,
 * unquoting, stripping special characters or adding a counter. The directive lookups go through
 * getDirectives, which yields an empty list when the body or header is missing, so callers get
 * empty lists rather than nulls. Namespace resolution first climbs to the root with
 * getRootDocument and then searches that document's namespace directives.
 */
package org.mule.tooling.dfl.util;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Directive;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.ImportDirective;
import org.mule.tooling.dfl.dFL.ImportModuleOnly;
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.dFL.IntegerLiteral;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.TypeDirective;
import org.mule.tooling.dfl.dFL.VariableDirective;
import org.mule.tooling.dfl.parser.antlr.lexer.InternalDFLLexer;

public final class DFLModelHelper {

    /**
     * Matches namespace directives by their URI value.
     */
    private static final class PredicateNamespaceByUri implements Predicate<NamespaceDirective> {

        private String uri;

        public PredicateNamespaceByUri(String uri) {
            this.uri = uri;
        }

        @Override
        public boolean test(NamespaceDirective input) {
            // Calls equals on the stored uri, so the uri given to the constructor must be
            // non-null; a directive whose value is null simply fails to match.
            return uri.equals(input.getValue());
        }
    }

    /**
     * Matches namespace directives by their prefix name.
     */
    private static final class PredicateNamespaceByPrefix implements Predicate<NamespaceDirective> {

        private String prefix;

        public PredicateNamespaceByPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean test(NamespaceDirective input) {
            // Calls equals on the stored prefix, so the prefix must be non-null; a directive with
            // a null name does not match.
            return prefix.equals(input.getName());
        }
    }

    private DFLModelHelper() {}

    /**
     * Each null check guards one level of the body-header chain; when either is absent, an
     * immutable empty list is returned.
     */
    private static List<Directive> getDirectives(Document document) {
        Body body = document.getBody();
        if (body != null) {
            Header header = body.getHeader();
            if (header != null) {
                return header.getDirectives();
            }
        }
        return Collections.emptyList();
    }

    public static List<InputDirective> getInputDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), InputDirective.class);
    }

    public static List<TypeDirective> getTypeDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), TypeDirective.class);
    }

    public static List<NamespaceDirective> getNamespaceDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), NamespaceDirective.class);
    }

    /**
     * Walks up eContainer links until a Document is found. If the chain ends first, for a null
     * model or a node outside any document, a newly created Document is returned, so callers
     * always receive a Document.
     */
    public static Document getRootDocument(EObject model) {
        if (model == null) {
            return DFLFactory.eINSTANCE.createDocument();
        }
        if (model instanceof Document) {
            return (Document) model;
        }
        return getRootDocument(model.eContainer());
    }

    /**
     * The loop overwrites result on every pass, so the last output directive in the header wins;
     * the Optional is empty when there is none.
     */
    public static Optional<OutputDirective> getLastOutputDirective(Document document) {

        List<OutputDirective> outputDirectives = CoreUtils.filterByType(getDirectives(document), OutputDirective.class);

        OutputDirective result = null;

        for (OutputDirective directive : outputDirectives) {
            result = directive;
        }

        return Optional.ofNullable(result);
    }

    /**
     * Follows body, content and element, returning an empty Optional as soon as any link is null.
     */
    public static Optional<EObject> getBodyContentExpression(Document document) {

        EObject result = null;

        Body body = document.getBody();
        if (body != null) {
            Content content = body.getContent();
            if (content != null) {
                Expression element = content.getElement();
                if (element != null) {
                    result = element;
                }
            }
        }

        return Optional.ofNullable(result);

    }

    /**
     * Only quoted strings, booleans and integers are unwrapped, and strings lose their surrounding
     * quotes, e.g. 'abc' gives abc. Any other expression, or null, yields null.
     */
    public static Object getLiteralValue(Expression expression) {

        if (expression instanceof QuotedStringLiteral) {
            return removeQuotes(((QuotedStringLiteral) expression).getValue());
        }
        if (expression instanceof BooleanLiteral) {
            return ((BooleanLiteral) expression).isValue();
        }
        if (expression instanceof IntegerLiteral) {
            return ((IntegerLiteral) expression).getValue();
        }

        return null;
    }

    public static List<VariableDirective> getVarDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), VariableDirective.class);
    }

    public static List<FunctionDirective> getFunctionDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), FunctionDirective.class);
    }

    public static List<ImportModuleOnly> getImportsModuleOnly(Document document) {
        return CoreUtils.filterByType(getDirectives(document), ImportModuleOnly.class);
    }

    public static List<ImportDirective> getImportDirectives(Document document) {
        return CoreUtils.filterByType(getDirectives(document), ImportDirective.class);
    }

    public static List<ImportWithSubElements> getImportsWithSubElements(Document document) {
        return CoreUtils.filterByType(getDirectives(document), ImportWithSubElements.class);
    }

    /**
     * When the same prefix is declared more than once, the first matching directive is returned.
     */
    public static Optional<NamespaceDirective> getNamespaceDeclarationByPrefix(Document document, String prefix) {
        return getNamespaceDirectives(document).stream().filter(new PredicateNamespaceByPrefix(prefix)).findFirst();
    }

    public static Optional<NamespaceDirective> getNamespaceDeclarationByUri(Document document, String uri) {
        return getNamespaceDirectives(document).stream().filter(new PredicateNamespaceByUri(uri)).findFirst();
    }

    /**
     * Builds a QName whose prefix is the key's namespace name, or empty without a namespace. The
     * URI comes from the first namespace directive with that prefix, and the local part is the
     * trimmed, unquoted string value. A key whose value is not a StringLiteral keeps an empty
     * local part.
     */
    public static QName toQName(Key key) {
        String prefix = "";
        String localPart = "";
        String namespaceURI = "";
        DeclaredNamespace namespace = key.getNamespace();
        if (namespace != null) {
            prefix = namespace.getName();
        }
        Optional<NamespaceDirective> nameSpaceDeclaration = getNamespaceDeclarationByPrefix(getRootDocument(key), prefix);
        if (nameSpaceDeclaration.isPresent()) {
            namespaceURI = nameSpaceDeclaration.get().getValue();
        }
        if (key.getValue() instanceof StringLiteral) {
            StringLiteral literal = (StringLiteral) key.getValue();
            localPart = removeQuotes(literal.getValue().trim());
        }
        return new QName(namespaceURI, localPart, prefix);
    }

    /**
     * Unlike the Key overload, a prefix without a matching directive gets the URI unknown. A null
     * namespace, or one with an empty name, gives a QName holding only the local part, e.g.
     * keyName "price" in quotes gives local part price.
     */
    public static QName toQName(DeclaredNamespace namespace, String keyName) {
        keyName = removeQuotes(keyName);
        if (namespace != null && StringUtils.isNotEmpty(namespace.getName())) {
            String prefix = namespace.getName();
            Optional<NamespaceDirective> nameSpaceDeclaration =
                    getNamespaceDeclarationByPrefix(getRootDocument(namespace), prefix);
            if (nameSpaceDeclaration.isPresent()) {
                return new QName(nameSpaceDeclaration.get().getValue(), keyName, prefix);
            } else {
                return new QName("unknown", keyName, prefix);
            }
        }
        return new QName(keyName);
    }

    /**
     * Attaches a new DeclaredNamespace only when the QName's prefix is not blank. Only the prefix
     * is copied, not the URI, and with a blank prefix any existing namespace on the key stays as
     * it was.
     */
    public static void assignNamespace(Key key, QName qName) {
        if (StringUtils.isNotBlank(qName.getPrefix())) {
            DeclaredNamespace namespace = DFLFactory.eINSTANCE.createDeclaredNamespace();
            namespace.setName(qName.getPrefix());
            key.setNamespace(namespace);
        }
    }

    /**
     * Same rule as the Key overload, applied to an attribute.
     */
    public static void assignNamespace(Attribute attribute, QName qName) {
        if (StringUtils.isNotBlank(qName.getPrefix())) {
            DeclaredNamespace namespace = DFLFactory.eINSTANCE.createDeclaredNamespace();
            namespace.setName(qName.getPrefix());
            attribute.setNamespace(namespace);
        }
    }


    private static final String QUOTATION_CHARACTER = "\"";

    /**
     * Every character here, including the space, is removed by removeSpecialCharacters.
     */
    private static final String SPECIAL_CHARACTERS = "\"'!#$()*+,-./:<=>?[]{}|%^@_&`~ ";

    /**
     * A name needs no quotes only if the whole string matches. The first character excludes digits
     * and a set of punctuation, and later characters exclude a different set that still allows
     * digits, plus, slash, at sign, ampersand and underscore. Inside the brackets, the pipe and
     * parentheses are literal excluded characters. E.g. price matches, while 1st and first name do
     * not.
     */
    private static final Pattern QUOTATION_PATTERN =
            Pattern.compile("^[^(0-9|!|#|$|(|)|*|+|,|\\-|.|/|:|<|=|>|?|\\[|\\]|{|}|\\||%|^|@|_|&| )][^(!|#|$|(|)|*|,|\\-|.|:|<|=|>|?|\\[|\\]|{|}|\\||%|^|\t| )]*");

    /**
     * Splits a name into a lazy prefix and the run of trailing digits, e.g. var12 gives Variable
     * var and Counter 12. The lazy prefix lets Counter take every trailing digit.
     */
    private static final Pattern VARIABLE_COUNTER_GROUP_PATTERN =
            Pattern.compile("^(?<Variable>.*?)(?<Counter>\\d+)$");

    /**
     * Wraps data in double quotes when requiresQuotes says so; quotes already inside data are left
     * as they are.
     */
    public static String quoteIfNecessary(String data) {
        if (requiresQuotes(data)) {
            data = QUOTATION_CHARACTER + data + QUOTATION_CHARACTER;
        }
        return data;
    }

    public static String removeSpecialCharacters(String data) {

        // The containsAny check only lets data without special characters skip the loop. Otherwise
        // each special character is removed in turn, e.g. first-name.x becomes firstnamex.
        if (StringUtils.containsAny(data, SPECIAL_CHARACTERS)) {
            char[] characters = SPECIAL_CHARACTERS.toCharArray();
            for (char character : characters) {
                data = data.replace(String.valueOf(character), "");
            }
            return data;
        } else {
            return data;
        }
    }

    /**
     * Strips one character from each end only when both ends carry the same kind of quote, e.g.
     * "abc" in double quotes gives abc, while 'abc" is returned unchanged.
     */
    public static String removeQuotes(String data) {

        boolean isSingleQuoted = data.startsWith("'") && data.endsWith("'");
        boolean isDoubleQuoted = data.startsWith("\"") && data.endsWith("\"");
        if (isSingleQuoted || isDoubleQuoted) {
            data = data.substring(1, data.length() - 1);
        }
        return data;
    }


	/**
	 * Quotes are needed when the string fails the whole-string pattern or is one of the lexer's
	 * keywords.
	 */
	public static boolean requiresQuotes(String str){
		Matcher matcher = QUOTATION_PATTERN.matcher(str);
		if(!matcher.matches()|| InternalDFLLexer.KEYWORDS.contains(str)){
			return true;
		}
		return false;
	}
	
	/**
	 * Sorts existingNames in place, so the caller's list order changes. A name not yet present is
	 * returned unchanged. On a clash, the last sorted name ending in digits supplies the base and
	 * the counter, which is incremented and padded to two digits. E.g. existing [x, x01] with
	 * newName x gives x02, but [a, a01, b05] with newName a gives b06, because b05 sorts last.
	 */
	public static String verifyName(List<String> existingNames, String newName) {
        
		Collections.sort(existingNames); 
        
		if(existingNames.contains(newName)){
			// the last sorted name ending with a number decides the next counter
			Optional<Matcher> variableCounterMatcher = Optional.empty(); 
			 
			for(String s: existingNames){ 
	                final Matcher matcher = VARIABLE_COUNTER_GROUP_PATTERN.matcher(s); 
	                if ( matcher.matches()) { 
	                              variableCounterMatcher = Optional.of(matcher); 
	                } 
	        } 
                 
            String stringArea; 
            String numberAreaInText;
            if ( variableCounterMatcher.isPresent()) { 
                  stringArea = variableCounterMatcher.get().group("Variable"); 
                  numberAreaInText = variableCounterMatcher.get().group("Counter"); 
            }     else{
            	// No existing name ends in digits, e.g. newName x with existing [x] gives x01.
            	newName = newName + "01";
            	return newName;
            }
            // Integer.valueOf ignores leading zeros, so 09 becomes 9 and then 10. %02d pads only
            // up to two digits, so 5 becomes 05 and 100 stays 100.
            Integer digits = Integer.valueOf(numberAreaInText);
            digits++;
            numberAreaInText = String.format("%02d",digits);
            
            newName = stringArea + numberAreaInText;
            
		}
		
		return newName;
			
	}
	

	
}
