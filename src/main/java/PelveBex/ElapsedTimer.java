/*
 * Measures elapsed time with System.nanoTime. start records the start point and stop freezes the
 * end point. elapsedMillis reads the span, and while the timer is running it measures up to the
 * current moment.
 */
package PelveBex;

final class ElapsedTimer {

  private long startTime = 0;
  private long stopTime = 0;
  private boolean running = false;

  final boolean isRunning() {
    return running;
  }

  final void start() {
    this.startTime = System.nanoTime();
    this.running = true;
  }

  final void stop() {
    this.stopTime = System.nanoTime();
    this.running = false;
  }

  final void reset() {
    this.startTime = 0;
    this.stopTime = 0;
    this.running = false;
  }

  final long elapsedMillis() {
    long elapsed;
    if (running) {
      elapsed = (System.nanoTime() - startTime);
    } else {
      elapsed = (stopTime - startTime);
    }
    // Integer division truncates, so 2,999,999 ns gives 2 ms.
    return elapsed / 1000000;
  }
}
