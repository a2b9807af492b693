/* Stand-in for the attendance base platform's stop watch (outside code, not part of this project): wraps commons-lang3. */
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch {

    private final org.apache.commons.lang3.time.StopWatch watch = new org.apache.commons.lang3.time.StopWatch();

    public static StopWatch createStarted() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.watch.start();
        return stopWatch;
    }

    public void stop() {
        watch.stop();
    }

    /** Elapsed milliseconds. */
    public long getTime() {
        return watch.getTime();
    }
}
