/*
 * Runs the SOQL lexer and parser over a query string and collects the model through
 * SoqlCustomListener and syntax errors through ANTLRSyntaxErrorCollector. It then decides whether
 * those errors are fatal.
 */
package org.mule.extension.salesforce.internal.service.antlr.nativequery;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlQuery;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.generated.SoqlLexer;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.generated.SoqlParser;

/**
 * Class that deal with the parse task for a query
 */
public class SoqlQueryParser {

  /**
   * ANTLR's error recovery gives this text to a token it had to invent for a missing NAME, so a
   * table name equal to it means no real name was parsed.
   */
  public static final String MISSING_NAME = "<missing NAME>";

  public SoqlQuery parse(String query) {
    return parse(query, false);
  }

  public SoqlQuery parse(String query, boolean allowErrors) {
    Lexer lexer = new SoqlLexer(new ANTLRInputStream(query));
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    ANTLRSyntaxErrorCollector syntaxErrorCollector = new ANTLRSyntaxErrorCollector();
    SoqlParser parser = new SoqlParser(tokens);

    SoqlCustomListener listener = new SoqlCustomListener();

    parser.addParseListener(listener);

    parser.addErrorListener(syntaxErrorCollector);
    parser.query();
    SoqlQuery soqlQuery = listener.getQuery();

    // Errors cause a throw unless allowErrors is set and the partial result still has a query, a
    // from clause, a real table name and a field list. Without errors, the result is returned as
    // is.
    if (syntaxErrorCollector.hasErrors()
        && (!allowErrors || soqlQuery == null || soqlQuery.getFrom() == null
            || soqlQuery.getFrom().getTableName().equals(MISSING_NAME) || soqlQuery.getFields() == null)) {
      throw new IllegalArgumentException("Unable to parse query: \"" + query + "\", errors: "
          + syntaxErrorCollector.getSyntaxErrors());
    }
    return soqlQuery;
  }

}
