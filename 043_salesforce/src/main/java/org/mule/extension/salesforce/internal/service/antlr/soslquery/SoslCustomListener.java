/*
 * Rebuilds the SOSL model whenever the parser exits a query rule and keeps the latest result for
 * getQuery, which returns null until a query rule has exited.
 */
package org.mule.extension.salesforce.internal.service.antlr.soslquery;

import org.mule.extension.salesforce.internal.model.service.antlr.soslquery.SoslQuery;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.generated.SoslBaseListener;
import org.mule.extension.salesforce.internal.service.antlr.soslquery.generated.SoslParser;

public class SoslCustomListener extends SoslBaseListener {

  private SoslQuery query;

  @Override
  public void exitQuery(SoslParser.QueryContext ctx) {
    SoslANTLRHelper soqlHelper = new SoslANTLRHelper();
    query = soqlHelper.parseQuery(ctx);
  }

  public SoslQuery getQuery() {
    return query;
  }
}
