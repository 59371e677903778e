package evbeRel.service.util;

/**
 * A latch that, once opened, stays open until reset(), so every await() made in between returns at
 * once.
 */
public class SignalGate {
  private boolean signaled;

  public final synchronized void open() {
    signaled = true;
    notifyAll();
  }

  public final synchronized void reset() {
    signaled = false;
  }

  /**
   * Returns at once if already open; otherwise blocks until open() or an interrupt, and the
   * interrupt is swallowed. A wake-up without either waits again.
   */
  public final synchronized void await() {
    while (!signaled) {
      try {
        wait();
      } catch (InterruptedException ex) {
        // an interrupt just ends the wait
        return;
      }
    }
  }
}
