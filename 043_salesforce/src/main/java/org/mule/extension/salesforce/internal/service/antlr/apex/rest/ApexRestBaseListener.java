package org.mule.extension.salesforce.internal.service.antlr.apex.rest;

import java.util.Map;

import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaBaseListener;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser;

/**
 * Listens to the parse of an Apex class body and, once its top-level type is parsed, reads it into an ApexClass.
 */
public class ApexRestBaseListener extends JavaBaseListener {

  private final ApexClass apexClass = new ApexClass();
  private final ApexRestANTLRHelper parserHelper;

  public ApexRestBaseListener(Map<String, String> sObjects, Map<String, String> apexPrimitiveTypes) {
    this.parserHelper = new ApexRestANTLRHelper(sObjects, apexPrimitiveTypes);
  }

  @Override
  public void exitTypeDeclaration(JavaParser.TypeDeclarationContext ctx) {
    if (ctx.classDeclaration() != null) {
      parserHelper.parseTypeDeclaration(ctx, apexClass);
    }
  }

  public ApexClass getApexClass() {
    return apexClass;
  }

  public ApexRestANTLRHelper getParserHelper() {
    return parserHelper;
  }
}
