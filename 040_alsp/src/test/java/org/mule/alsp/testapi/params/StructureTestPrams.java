package org.mule.alsp.testapi.params;

/**
 * Stub class used to parametrize {@link org.mule.alsp.testapi.structure.ITestAPICallbacks}
 * to work with tests against structure end points
 */
public class StructureTestPrams extends TestParams {
}
