package org.mule.tooling.core.analytics.internal;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.tooling.osgi.services.analytics.IAnalyticsRecord;
import org.mule.tooling.osgi.services.analytics.IAnalyticsService;

import com.google.gson.Gson;

/**
 * The studio's analytics service: it keeps the records on this machine, one JSON object a line (time, metric
 * id, record type, correlation id, data), in a file of the core bundle's data area. Nothing is sent anywhere.
 * A record that cannot be written is dropped: tracking never fails its caller.
 */
public class LocalAnalyticsService implements IAnalyticsService {

  private final Path file;
  private final Gson gson = new Gson();

  public LocalAnalyticsService(Path file) {
    this.file = file;
  }

  public Path getFile() {
    return file;
  }

  @Override
  public synchronized void track(IAnalyticsRecord record) {
    if (record == null) {
      return;
    }
    try {
      Files.createDirectories(file.getParent());
      try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                                                StandardOpenOption.APPEND)) {
        out.write(gson.toJson(toLine(record)));
        out.write('\n');
      }
    } catch (IOException | RuntimeException e) {
      // dropped: analytics must not disturb the studio
    }
  }

  static Map<String, Object> toLine(IAnalyticsRecord record) {
    Map<String, Object> line = new LinkedHashMap<>();
    line.put("time", Instant.now().toString());
    line.put("metricId", record.getMetricId());
    line.put("recordType", record.getRecordType() == null ? null : record.getRecordType().name());
    line.put("correlationId", record.getCorrelationId());
    line.put("data", record.getData());
    return line;
  }
}
