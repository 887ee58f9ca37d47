/*
 * Contract for a test strategy: run a test, then clean up afterwards.
 */
package org.mule.alsp.testapi.strategies;

import org.mule.alsp.testapi.params.TestParams;

public interface ITestStrategy<T extends TestParams> {

  public void test(T testParams);

  public void cleanup(T testParams);
}
