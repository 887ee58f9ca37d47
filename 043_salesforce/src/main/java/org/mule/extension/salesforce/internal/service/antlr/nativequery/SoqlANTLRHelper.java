/*
 * Turns a SOQL parse tree into a SoqlQuery model by walking child nodes and matching them against
 * the generated context types. parseQuery scans a query node's children in order. A select clause
 * yields a FIELDS(...) function marker and plain field names, and nested query nodes recurse back
 * into parseQuery as subqueries. The first from clause supplies the table name and alias through
 * parseFromClause and parseAsClause. At every level, isARealField filters out keyword and
 * punctuation terminals.
 */
package org.mule.extension.salesforce.internal.service.antlr.nativequery;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.apache.commons.lang3.StringUtils;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlField;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlFrom;
import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlQuery;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.generated.SoqlParser;

public class SoqlANTLRHelper {

  /**
   * The list is compared against trimmed, lowercased terminal text, so its entries must stay
   * lowercase.
   */
  private static final List<String> ignorableCharactersOrFields = Arrays.asList("(", ")", ",", "from", "as");


  public SoqlQuery parseQuery(ParseTree typeDeclaration) {
    int childCount = typeDeclaration.getChildCount();
    return parseQuery(childCount, typeDeclaration);
  }


  private SoqlQuery parseQuery(int nrOfChildren, ParseTree node) {
    SoqlQuery soqlQuery = new SoqlQuery();
    for (int i = 0; i < nrOfChildren; i++) {
      ParseTree child = node.getChild(i);

      // Only non-empty select clauses are read; an empty one adds nothing to the query.
      if (child instanceof SoqlParser.SelectClauseContext && child.getChildCount() > 0) {
        parseSelectClause(soqlQuery, child);
      }
      if (child instanceof SoqlParser.FromClauseContext) {
        soqlQuery.setFrom(parseFromClause(child));
        // Scanning stops at the first from clause, so no child after it is examined.
        break;
      }
    }
    return soqlQuery;
  }

  private void parseSelectClause(SoqlQuery soqlQuery, ParseTree selectClauseNode) {
    for (int i = 0; i < selectClauseNode.getChildCount(); i++) {
      ParseTree child = selectClauseNode.getChild(i);

      // A childless node here is a terminal. Matching ignores case, so fields(all) counts, and the
      // text is stored exactly as written.
      if (child.getChildCount() == 0 && (child.getText().equalsIgnoreCase("FIELDS(ALL)")
          || child.getText().equalsIgnoreCase("FIELDS(CUSTOM)")
          || child.getText().equalsIgnoreCase("FIELDS(STANDARD)"))) {
        soqlQuery.setFieldsFunction(child.getText());
      }
      if (child instanceof SoqlParser.FieldContext && child.getChildCount() > 0) {
        parseField(soqlQuery, child);
      }
    }
  }

  private void parseField(SoqlQuery soqlQuery, ParseTree node) {
    for (int i = 0; i < node.getChildCount(); i++) {
      ParseTree childOfNode = node.getChild(i);

      parseFieldChild(soqlQuery, childOfNode);
    }
  }

  private void parseFieldChild(SoqlQuery soqlQuery, ParseTree fieldChild) {
    // Terminals under a field node include commas and parentheses as well as names; isARealField
    // keeps only the names.
    if (fieldChild instanceof TerminalNodeImpl && isARealField(fieldChild.getText())) {
      parseTerminalRealField(soqlQuery, fieldChild);
    }
    if (fieldChild instanceof SoqlParser.QueryContext) {
      parseQueryContext(soqlQuery, fieldChild);
    }
  }

  private void parseTerminalRealField(SoqlQuery query, ParseTree node) {
    SoqlField field = new SoqlField(node.getText());
    query.addField(field);
  }

  private void parseQueryContext(SoqlQuery query, ParseTree node) {
    // This recurses through the public entry point, so a subquery gets its own select and from
    // parsing, nested to any depth.
    SoqlQuery subQuery = parseQuery(node);
    query.addQuery(subQuery);
  }


  public SoqlFrom parseFromClause(ParseTree fromContext) {
    SoqlFrom fromClause = new SoqlFrom();
    for (int i = 0; i < fromContext.getChildCount(); i++) {
      ParseTree child = fromContext.getChild(i);

      if (child instanceof SoqlParser.TableNameContext) {
        for (int j = 0; j < child.getChildCount(); j++) {
          ParseTree childOfChild = child.getChild(j);

          if (childOfChild instanceof TerminalNodeImpl && isARealField(childOfChild.getText())) {
            // If the table name node has several qualifying terminals, the last one wins.
            fromClause.setTableName(childOfChild.getText());
          }
          if (childOfChild instanceof SoqlParser.AsClauseContext) {
            fromClause.setAlias(parseAsClause(childOfChild));
          }
        }
      }
    }
    return fromClause;
  }

  public String parseAsClause(ParseTree asContext) {
    // The result stays empty when the as clause holds no qualifying terminal. Otherwise the last
    // qualifying terminal is returned; for as a, the keyword is filtered out and a is returned.
    String result = "";
    if (asContext.getChildCount() > 0) {
      for (int i = 0; i < asContext.getChildCount(); i++) {
        ParseTree child = asContext.getChild(i);
        if (child instanceof TerminalNodeImpl && isARealField(child.getText())) {
          result = child.getText();
        }
      }
    }
    return result;
  }

  // Terminal nodes also carry ',', '(' and ')' and the "from" and "as" keywords;
  // those and blank text are not treated as real fields.
  private boolean isARealField(String value) {
    boolean result = true;
    // Trimming and lowercasing let From, AS or a padded comma match the ignore list.
    String valueToTest = value.trim().toLowerCase();
    if (StringUtils.isEmpty(valueToTest) || ignorableCharactersOrFields.contains(valueToTest)) {
      result = false;
    }
    return result;
  }
}
