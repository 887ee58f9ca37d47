// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingObjectListSettings.
package com.sforce.soap.metadata;

public class ForecastingObjectListSettings extends Metadata {
}
