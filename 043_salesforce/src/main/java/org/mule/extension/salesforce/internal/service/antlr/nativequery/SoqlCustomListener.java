/*
 * Rebuilds the SOQL model each time the parser exits a query rule. A nested query exits before the
 * query that encloses it, so the last result kept, which getQuery returns, is the outermost query;
 * it is null until a query rule exits.
 */
package org.mule.extension.salesforce.internal.service.antlr.nativequery;

import org.mule.extension.salesforce.internal.model.service.antlr.nativequery.SoqlQuery;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.generated.SoqlBaseListener;
import org.mule.extension.salesforce.internal.service.antlr.nativequery.generated.SoqlParser;

/**
 * Listener which builds a SoqlQuery whenever the parser exits a query rule.
 */
public class SoqlCustomListener extends SoqlBaseListener {

  private SoqlQuery query;

  @Override
  public void exitQuery(SoqlParser.QueryContext ctx) {
    SoqlANTLRHelper soqlHelper = new SoqlANTLRHelper();
    query = soqlHelper.parseQuery(ctx);
  }


  public SoqlQuery getQuery() {
    return query;
  }

}
