/*
 * Tracks two records into a file under a temporary directory, then reads the file back. The test
 * checks for one JSON line per record and checks the fields of the first line.
 */
package org.mule.tooling.core.analytics.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.osgi.services.analytics.IAnalyticsRecord;
import org.mule.tooling.osgi.services.analytics.RecordType;

import com.google.gson.Gson;

class LocalAnalyticsServiceTest {

  /**
   * The type is always SINGLE and the correlation id always "c-1", so the assertions can compare
   * against constants.
   */
  private static IAnalyticsRecord record(String metric, Map<String, String> data) {
    return new IAnalyticsRecord() {

      @Override
      public String getMetricId() {
        return metric;
      }

      @Override
      public Map<String, String> getData() {
        return data;
      }

      @Override
      public RecordType getRecordType() {
        return RecordType.SINGLE;
      }

      @Override
      public String getCorrelationId() {
        return "c-1";
      }
    };
  }

  @Test
  void eachRecordIsOneJsonLine(@TempDir Path dir) throws Exception {
    // The analytics subfolder does not exist in the fresh temporary directory, so reading the file
    // later requires the service to have created it.
    LocalAnalyticsService service = new LocalAnalyticsService(dir.resolve("analytics/records.jsonl"));
    service.track(record("studio.start", Map.of("theme", "dark")));
    // An empty data map must still produce its own line, which makes the count two.
    service.track(record("project.created", Map.of()));

    List<String> lines = Files.readAllLines(service.getFile());
    assertEquals(2, lines.size());
    Map<?, ?> first = new Gson().fromJson(lines.get(0), Map.class);
    assertEquals("studio.start", first.get("metricId"));
    assertEquals("SINGLE", first.get("recordType"));
    assertEquals("c-1", first.get("correlationId"));
    // Gson parses the object into a Map whose entries compare equal to Map.of by content.
    assertEquals(Map.of("theme", "dark"), first.get("data"));
    // Only the presence of time is checked, because its value differs on every run.
    assertTrue(first.containsKey("time"));
  }
}
