/*
 * Parses an Apex class body into an ApexClass, then fetches through the core service and parses
 * each class named by the types it records. parse runs the lexer, the parser and a model-building
 * listener, stores the result by name, and then calls parseEncounteredCustomTypes, which calls
 * parse again for each fetched body; the shared map keeps an already parsed class from being
 * fetched again.
 */
package org.mule.extension.salesforce.internal.service.antlr.apex.rest;

import com.sforce.ws.ConnectionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.service.CoreService;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaLexer;
import org.mule.extension.salesforce.internal.service.antlr.apex.JavaParser;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

public class ApexRestANTLRParser {

  private Map<String, String> sObjects;
  /**
   * Classes parsed so far, keyed by name and shared across recursive parse calls.
   */
  private Map<String, ApexClass> apexClassesMapNeeded;
  private CoreService coreService;
  private SalesforceConnection connection;

  public ApexRestANTLRParser(CoreService coreService, Map<String, String> sObjects, SalesforceConnection connection) {
    this.sObjects = sObjects;
    this.apexClassesMapNeeded = new HashMap<>();
    this.coreService = coreService;
    this.connection = connection;
  }

  public Map<String, String> getsObjects() {
    return sObjects;
  }

  public void setsObjects(Map<String, String> sObjects) {
    this.sObjects = sObjects;
  }

  /**
   * The listener is attached with addParseListener, so it builds the model while compilationUnit
   * runs. The class is stored before its referenced types are followed, so a class naming itself
   * is not fetched again.
   */
  public ApexClass parse(String apexClassBody) throws ConnectionException {

    Lexer lexer = new JavaLexer(new ANTLRInputStream(apexClassBody));
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    JavaParser parser = new JavaParser(tokens);
    ApexRestBaseListener listener = new ApexRestBaseListener(sObjects, SalesforceUtils.apexPrimitives);
    parser.addParseListener(listener);
    parser.compilationUnit();
    ApexClass parsedApexClass = listener.getApexClass();
    apexClassesMapNeeded.put(parsedApexClass.getName(), parsedApexClass);
    parseEncounteredCustomTypes(listener.getParserHelper().getCustomTypesEncountered());
    return parsedApexClass;

  }

  /**
   * Names are cut to their outer class and skipped when already parsed; the rest are fetched in
   * one call and each returned Body is parsed in turn.
   */
  private void parseEncounteredCustomTypes(List<String> customTypes) throws ConnectionException {
    List<String> apexClassesNeedParsing = new ArrayList<>();
    for (String customType : customTypes) {
      String primaryApexClass = getPrimaryApexClass(customType);
      if (!apexClassesMapNeeded.containsKey(primaryApexClass)) {
        apexClassesNeedParsing.add(primaryApexClass);
      }
    }
    List<Map<String, Object>> data = SalesforceUtils.getApexClassesData(coreService, apexClassesNeedParsing, false);
    for (Map<String, Object> aData : data) {
      String classBody = (String) aData.get("Body");
      parse(classBody);
    }
  }

  /**
   * "Outer.Inner" gives Outer; a name without a dot is returned unchanged.
   */
  public String getPrimaryApexClass(String apexClassName) {
    String primaryApexClass = apexClassName;
    if (apexClassName.contains(".")) {
      primaryApexClass = apexClassName.substring(0, apexClassName.indexOf("."));
    }
    return primaryApexClass;
  }

  public Map<String, ApexClass> getApexClassesMapNeeded() {
    return apexClassesMapNeeded;
  }

  public void setApexClassesMapNeeded(Map<String, ApexClass> apexClassesMapNeeded) {
    this.apexClassesMapNeeded = apexClassesMapNeeded;
  }
}
