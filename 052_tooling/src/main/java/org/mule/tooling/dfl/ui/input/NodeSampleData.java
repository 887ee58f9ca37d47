/*
 * Keeps the sample data file chosen for each part id, one URI per id.
 */
package org.mule.tooling.dfl.ui.input;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.tooling.core.utils.Tuple;

public class NodeSampleData {
	
  private Map<String,URI> nodeSampleData = new HashMap<>();
  
  public Optional<URI> getSampleFor(final String partId) {
    return Optional.ofNullable(nodeSampleData.get(partId));
  }
  
  /**
   * Setting a sample for an id that already has one replaces it.
   */
  public void setSample(final String partId, final URI sampleDataFile) {
    nodeSampleData.put(partId, sampleDataFile);
  }
  
  public void removeSample(final String partId) {
    nodeSampleData.remove(partId);
  }

  /**
   * Each entry becomes a key and URI tuple; HashMap order means the stream has no fixed order.
   */
  public Stream<Tuple<String,URI>> getAllSampleData() {
    return nodeSampleData.entrySet().stream().map(x -> new Tuple<String,URI>(x.getKey(),x.getValue()));  
  }
  
}
