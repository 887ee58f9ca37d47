// Stand-in for outside code: the Salesforce Metadata API binding of ExternalServiceRegistration.
package com.sforce.soap.metadata;

public class ExternalServiceRegistration extends Metadata {
}
