// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingSourceDefinition.
package com.sforce.soap.metadata;

public class ForecastingSourceDefinition extends Metadata {
}
