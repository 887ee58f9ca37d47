/*
 * Runs RAML 1.0 structure (outline) checks through a custom PerformanceRunner with one thread and
 * timing limits of 700. Each case gives one RAML source file and its expected outline JSON to a
 * single TestApi shared across the class. That TestApi is created and warmed up in startup before
 * any case runs, and closed in cleanup after all of them. Every case calls the private test
 * helper, which puts both file paths under the same resource folder before handing them to
 * structureTest.
 */
package org.mule.alsp.test.als.structure;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.performance.PerformanceRunner;
import org.mule.alsp.testapi.performance.TimingTest;
import org.mule.alsp.testapi.performance.TimingTestValue;
import org.mule.alsp.testapi.performance.UsePerformanceRunnerConfiguration;

/**
 * The class-level limits give two 700 timings, one overall and one for the ALSP_STRUCTURE
 * telemetry event. test001 repeats the second at method level.
 */
@RunWith(PerformanceRunner.class)
@UsePerformanceRunnerConfiguration(threads = 1)
@TimingTestValue({@TimingTest(700L), @TimingTest(value = 700L, telemetryEvent = TelemetryType.ALSP_STRUCTURE)})
public class RAML10StructureTest {

    // Static so that one instance serves every case. It is null until startup runs, so the cases
    // depend on the @BeforeClass order.
    private static TestApi api = null;

    @BeforeClass
    public static void startup() {
        RAML10StructureTest.api = new TestApi();
        // The warmup runs once, before any timed case.
        RAML10StructureTest.api.warmup();
    }

    @AfterClass
    public static void cleanup() {
        // Closed only after the last case, because every case shares this instance.
        RAML10StructureTest.api.close();
    }

    @Test
    @TimingTest(value = 700L, telemetryEvent = TelemetryType.ALSP_STRUCTURE)
    public void test001() {
        test("test001/api.raml", "test001/api-outline.json");
    }

    public void test002() {
        test("test002/api.raml", "test002/api-outline.json");
    }

    public void test003() {
        test("test003/api.raml", "test003/api-outline.json");
    }

    @Test
    public void test004() {
        test("test004/api.raml", "test004/api-outline.json");
    }

    @Test
    public void test005() {
        test("test005/api.raml", "test005/api-outline.json");
    }

    @Test
    public void test006() {
        test("test006/api.raml", "test006/api-outline.json");
    }

    @Test
    public void test007() {
        test("test007/api.raml", "test007/api-outline.json");
    }

    @Test
    public void test008() {
        test("test008/api.raml", "test008/api-outline.json");
    }

    @Test
    public void test009() {
        test("test009/api.raml", "test009/api-outline.json");
    }

    @Test
    public void test010() {
        test("test010/api.raml", "test010/api-outline.json");
    }

    @Test
    public void test011() {
        test("test011/api.raml", "test011/api-outline.json");
    }

    @Test
    public void test012() {
        test("test012/api.raml", "test012/api-outline.json");
    }

    @Test
    public void test013() {
        test("test013/api.raml", "test013/api-outline.json");
    }

    @Test
    public void test014() {
        test("test014/api.raml", "test014/api-outline.json");
    }

    @Test
    public void test015() {
        test("test015/api.raml", "test015/api-outline.json");
    }

    public void test016() {
        test("test016/api.raml", "test016/api-outline.json");
    }

    @Test
    public void test017() {
        test("test017/api.raml", "test017/api-outline.json");
    }

    @Test
    public void test018() {
        test("test018/api.raml", "test018/api-outline.json");
    }

    @Test
    public void test019() {
        test("test019/api.raml", "test019/api-outline.json");
    }

    @Test
    public void test020() {
        test("test020/api.raml", "test020/api-outline.json");
    }

    @Test
    public void test021() {
        test("test021/api.raml", "test021/api-outline.json");
    }

    @Test
    public void test022() {
        test("test022/api.raml", "test022/api-outline.json");
    }

    @Test
    public void test023() {
        test("test023/api.raml", "test023/api-outline.json");
    }

    @Test
    public void test024() {
        test("test024/api.raml", "test024/api-outline.json");
    }

    @Test
    public void test025() {
        test("test025/api.raml", "test025/api-outline.json");
    }

    @Test
    public void test026() {
        // This case reads overlay.raml instead of api.raml but compares against the same
        // api-outline.json name.
        test("test026/overlay.raml", "test026/api-outline.json");
    }

    @Test
    public void test027() {
        // The source here is extension.raml, again checked against api-outline.json.
        test("test027/extension.raml", "test027/api-outline.json");
    }

    @Ignore("No previous reason - Still present in 4.1.1-1")
    @Test
    public void test028() {
        test("test028/api.raml", "test028/api-outline.json");
    }

    @Test
    public void test029() {
        test("test029/api.raml", "test029/api-outline.json");
    }

    @Test
    public void test030() {
        test("test030/api.raml", "test030/api-outline.json");
    }

    @Test
    public void test031() {
        test("test031/api.raml", "test031/api-outline.json");
    }

    // Builds both paths under one folder. For example, "test026/overlay.raml" becomes
    // "structure/RAML10/structure/test026/overlay.raml", and its JSON goes under the same base,
    // before TestUtils.resolvedURI turns each into a URI.
    private void test(String uri, String json) {
        String base = "structure/RAML10/structure/";

        // Every case passes the same fixed "" and false as the last two arguments.
        RAML10StructureTest.api.structureTest(TestUtils.resolvedURI(base + uri), TestUtils.resolvedURI(base + json), "", false);
    }
}
