// Stand-in for outside code: the Salesforce Metadata API binding of AccountPlanObjMeasCalcDef.
package com.sforce.soap.metadata;

public class AccountPlanObjMeasCalcDef extends Metadata {
}
