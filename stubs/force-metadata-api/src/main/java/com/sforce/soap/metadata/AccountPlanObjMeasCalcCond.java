// Stand-in for outside code: the Salesforce Metadata API binding of AccountPlanObjMeasCalcCond.
package com.sforce.soap.metadata;

public class AccountPlanObjMeasCalcCond extends Metadata {
}
