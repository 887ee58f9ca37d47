// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingObjectListLabelMapping.
package com.sforce.soap.metadata;

public class ForecastingObjectListLabelMapping extends Metadata {
}
