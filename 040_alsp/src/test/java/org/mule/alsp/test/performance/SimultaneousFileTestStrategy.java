/*
 * Runs several TestParams entries at once, one pool thread per entry, after registering each with
 * TestApi, and cleans each one up afterwards through the shared api. SimultaneousTestParams is the
 * inner holder of those entries and is itself a TestParams.
 */
package org.mule.alsp.test.performance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.params.TestParams;
import org.mule.alsp.testapi.strategies.ITestStrategy;

class SimultaneousFileTestStrategy implements ITestStrategy<SimultaneousFileTestStrategy.SimultaneousTestParams> {
    private final TestApi api;

    SimultaneousFileTestStrategy(TestApi api) {
        this.api = api;
    }

    @Override
    public void test(SimultaneousTestParams simulParams) {
        // Pool size equals the number of entries, so an empty list makes newFixedThreadPool throw
        // IllegalArgumentException; two entries give two threads.
        ExecutorService es = Executors.newFixedThreadPool(simulParams.testParamsList.size());
        List<Callable<Object>> todo = new ArrayList<>(simulParams.testParamsList.size());
        // Read on the calling thread and set again inside each task, so every task runs api.test
        // with the caller's setting.
        boolean telemetryEnabled = TestApi.isTelemetryEnabled();

        for (TestParams testParams : simulParams.testParamsList) {
            // Registered on the calling thread before any task starts.
            TestApi.addInvocation(testParams);
            todo.add(Executors.callable(() -> {
                        TestApi.setTelemetryEnabled(telemetryEnabled);
                        api.test(testParams);
                    }
            ));
        }
        try {
            // invokeAll starts the tasks after a one-second pause and blocks until each one has
            // finished; an interrupt prints the stack trace and returns.
            Thread.sleep(1000);
            es.invokeAll(todo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cleanup(SimultaneousTestParams simulParams) {
        for (TestParams testParams : simulParams.testParamsList) {
            api.cleanup(testParams);
        }
    }

    public class SimultaneousTestParams extends TestParams {
        final List<TestParams> testParamsList;

        public SimultaneousTestParams(TestParams... ts) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add
            // entries through getTestParamsList, as the performance tests do.
            testParamsList = new ArrayList<>(Arrays.asList(ts));
        }

        public List<TestParams> getTestParamsList(){
            return testParamsList;
        }

}}
