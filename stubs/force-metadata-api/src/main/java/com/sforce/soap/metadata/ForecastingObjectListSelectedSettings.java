// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingObjectListSelectedSettings.
package com.sforce.soap.metadata;

public class ForecastingObjectListSelectedSettings extends Metadata {
}
