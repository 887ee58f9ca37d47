// Stand-in for outside code: the Salesforce Metadata API binding of Territory2Model.
package com.sforce.soap.metadata;

public class Territory2Model extends Metadata {
}
