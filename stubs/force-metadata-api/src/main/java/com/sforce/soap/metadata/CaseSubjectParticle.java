// Stand-in for outside code: the Salesforce Metadata API binding of CaseSubjectParticle.
package com.sforce.soap.metadata;

public class CaseSubjectParticle extends Metadata {
}
