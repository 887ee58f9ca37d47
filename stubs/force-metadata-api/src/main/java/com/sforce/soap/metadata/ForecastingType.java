// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingType.
package com.sforce.soap.metadata;

public class ForecastingType extends Metadata {
}
