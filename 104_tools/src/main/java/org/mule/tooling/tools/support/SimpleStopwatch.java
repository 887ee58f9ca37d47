/*
 * Measures one wall-clock interval. Call start, then stop, then timeSpent to format the
 * difference; each method treats a zero field as "not yet set".
 */
package org.mule.tooling.tools.support;

public class SimpleStopwatch {

    private long start;
    private long end;

    /**
     * A second start throws, and there is no reset, so each instance times only one interval.
     */
    public SimpleStopwatch start() {
        if(start != 0){
            throw new IllegalStateException("The stopwatch has already been started");
        }
        this.start = System.currentTimeMillis();
        return this;
    }

    public SimpleStopwatch stop() {
        if(end != 0){
            throw new IllegalStateException("The stopwatch has not already been stopped");
        }
        this.end = System.currentTimeMillis();
        return this;
    }

    public String timeSpent(){
        if(start == 0){
            throw new IllegalStateException("The stopwatch has not been started");
        }
        if(end == 0){
            throw new IllegalStateException("The stopwatch has not been stopped");
        }
        // Integer division drops the leftover milliseconds, so 125999 ms becomes 125 s, shown as
        // "2 minutes 5 seconds". Exactly 60 s stays "60 seconds" because the test is strictly
        // greater than 60.
        long spent = (end - start) / 1000;  //from millis to sec
        String time = spent > 60 ? spent/60 + " minutes " + spent%60 + " seconds" : spent + " seconds";
        return time;
    }

}
