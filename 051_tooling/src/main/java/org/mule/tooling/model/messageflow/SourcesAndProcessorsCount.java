/*
 * Counts sources as one running total and processors separately for each nesting level, where a
 * level counter that callers move up and down selects the level. Processor counts live in a map
 * from level to count, and every read or increment touches only the current level's slot. Entering
 * a level zeroes the new slot. Leaving zeroes the current slot before stepping back. clearCount
 * resets both kinds of count but leaves the level where it is.
 */
package org.mule.tooling.model.messageflow;

import java.util.HashMap;
import java.util.Map;

public class SourcesAndProcessorsCount
{
    private int sourcesCount = 0;
    private Map<Integer, Integer> processorsCount = new HashMap<Integer, Integer>();
    private int processorsLevel = 0;

    public int getSourcesCount()
    {
        return sourcesCount;
    }

    public int getProcessorsCount()
    {
        // A level with no map entry yet reads as 0, so incrementing an untouched level stores 1.
        return processorsCount.get(processorsLevel) == null ? 0 : processorsCount.get(processorsLevel);
    }

    public void clearCount()
    {
        this.sourcesCount = 0;
        this.processorsCount.clear();
    }

    public void incrementProcessors()
    {
        this.processorsCount.put(this.processorsLevel, getProcessorsCount() + 1);
    }

    public void incrementSources()
    {
        this.sourcesCount++;
    }

    public void incrementProcessorLevel()
    {
        this.processorsLevel++;
        // Example: at level 0, this moves to level 1 and stores 1→0, so counting inside the nested
        // level starts fresh.
        this.processorsCount.put(processorsLevel, 0);
    }

    public void decreaseProcessorLevel()
    {
        // The slot being left is zeroed before stepping back, so re-entering that level later does
        // not inherit its old count.
        this.processorsCount.put(processorsLevel, 0);
        this.processorsLevel--;
    }

    @Override
    public String toString()
    {
        return "processorsCount=" + processorsCount.toString() + " sourcesCount=" + sourcesCount;
    }

}
