/*
 * Parses an Apex REST class source with the ANTLR-based parser and checks its name, URL mapping,
 * method and HTTP annotation. It then builds a metadata key id by hand from the parsed class and
 * method, and decodes it with SalesforceUtils. The decoded resource URL, request type and input
 * types must match what the source declared.
 */
package org.mule.extension.salesforce.internal.service.antlr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.internal.model.service.apex.ApexClass;
import org.mule.extension.salesforce.internal.model.service.apex.ApexMethod;
import org.mule.extension.salesforce.internal.service.antlr.apex.rest.ApexRestANTLRParser;
import org.mule.extension.salesforce.internal.service.apex.rest.ApexClassType;
import org.mule.extension.salesforce.internal.service.util.SalesforceUtils;

/**
 * An Apex REST class read as the Apex REST metadata reads it, and the key id of its method read back into what the
 * invocation needs: resource URL, HTTP method, output type and input parameters.
 */
class ApexRestParsingTest {

  /**
   * The source holds a line comment and a method body with a SOQL query. The parser must skip both
   * and still find one annotated method with two parameters.
   */
  private static final String APEX_CLASS = "@RestResource(urlMapping='/Accounts/*')\n"
      + "global with sharing class AccountService {\n"
      + "  // counts the accounts of an owner\n"
      + "  @HttpPost\n"
      + "  global static Integer countAccounts(String ownerId, List<String> regions) {\n"
      + "    if (ownerId == null) { return 0; }\n"
      + "    return [SELECT COUNT() FROM Account WHERE OwnerId = :ownerId];\n"
      + "  }\n"
      + "}\n";

  @Test
  void restClassIsReadAndItsKeyIdReadBack() throws Exception {
    Map<String, String> sObjects = new LinkedHashMap<>();
    sObjects.put("Account", "Account");
    // Only the sObject map is supplied; the other two constructor arguments are passed as null.
    ApexClass apexClass = new ApexRestANTLRParser(null, sObjects, null).parse(APEX_CLASS);

    assertEquals("AccountService", apexClass.getName());
    assertEquals("'/Accounts/*'", apexClass.getClassAnnotation().getAttributeValue());
    ApexMethod method = apexClass.getMethods().get(0);
    assertEquals("countAccounts", method.getName());
    assertEquals("HttpPost", method.getHttpMethodAnnotation().getQualifiedName());

    // The key id is laid out as class name, "||", method name, then resource URL, HTTP method,
    // output type and parameter list, each after a '^'. The regex strips only a leading '[' and a
    // trailing ']', so a List whose toString is "[a, b]" becomes "a, b".
    String keyId = apexClass.getName() + "||" + method.getName() + "^/Accounts/*^HttpPost^" + method.getOutput().getType()
        + "^" + method.getInputParameters().toString().replaceAll("^\\[|\\]$", "");
    ApexClassType apexClassType = SalesforceUtils.convertApexRestMetadataKeyIdToApexClassType(keyId);

    // The resource URL comes back without the single quotes that the annotation attribute kept.
    assertEquals("/Accounts/*", apexClassType.getResourceUrl());
    assertEquals("HttpPost", apexClassType.getMethodRequestTypes().get("countAccounts"));
    // Input types are keyed first by method name, then by parameter name. The generic type must
    // come back whole as List<String>.
    Map<String, String> inputs = apexClassType.getMethodInputTypes().get("countAccounts");
    assertEquals("String", inputs.get("ownerId"));
    assertEquals("List<String>", inputs.get("regions"));
    // The key named exactly one method, so exactly one method name is decoded.
    assertEquals(Collections.singletonList("countAccounts"), apexClassType.getMethodNames());
  }
}
