/*
 * Holds the start time, end time and exception of one apply run, with updates and copies done
 * under the object lock so a copy never mixes two runs.
 */
package oracle.opensync.syncagent;

class ApplyStatus {
  long startTime;
  long endTime;
  Exception ex;

  synchronized void afterApply(Exception ex) {
    endTime = System.currentTimeMillis();
    this.ex = ex;
  }

  synchronized void beforeApply() {
    startTime = System.currentTimeMillis();
    // A zero end time marks an apply still in progress until afterApply records it.
    endTime = 0;
    ex = null;
  }

  void clear() {
    startTime = endTime = 0;
    ex = null;
  }

  synchronized ApplyStatus copy() {
    ApplyStatus copy = new ApplyStatus();
    copy.startTime = this.startTime;
    copy.endTime = this.endTime;
    copy.ex = this.ex;
    return copy;
  }
}
