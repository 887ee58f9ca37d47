// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingTypeSource.
package com.sforce.soap.metadata;

public class ForecastingTypeSource extends Metadata {
}
