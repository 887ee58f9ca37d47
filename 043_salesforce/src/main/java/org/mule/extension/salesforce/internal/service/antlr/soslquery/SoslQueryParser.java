/*
 * Lexes and parses a SOSL string and returns the model that the listener built on exiting the
 * query rule.
 */
package org.mule.extension.salesforce.internal.service.antlr.soslquery;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslQuery;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.generated.SoslLexer;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.generated.SoslParser;

/**
 * Class that deal with the parse task for a query
 */
public class SoslQueryParser {

  public SoslQuery parse(String query) {

    Lexer lexer = new SoslLexer(new ANTLRInputStream(query));
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    SoslParser parser = new SoslParser(tokens);

    SoslCustomListener listener = new SoslCustomListener();

    parser.addParseListener(listener);

    // Unlike the SOQL parser, this adds no error listener and makes no check for syntax errors;
    // the returned model reflects whatever the parser recovered.
    parser.query();

    return listener.getQuery();
  }
}
