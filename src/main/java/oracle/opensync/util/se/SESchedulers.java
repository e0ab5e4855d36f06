package oracle.opensync.util.se;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.opensync.util.Schedulers;
import oracle.opensync.util.TaskSchedulerCallbacks;

/**
 * Schedulers on java.util.concurrent: a scheduler handle is a ScheduledThreadPoolExecutor and a
 * task handle is its ScheduledFuture. A negative timeout waits for ever.
 */
public class SESchedulers
   extends Schedulers
{
   private static SESchedulers instance;

   public static synchronized SESchedulers
   getInstance()
   {
      if (instance == null) {
         instance = new SESchedulers();
      }
      return instance;
   }

   public boolean awaitTermination(Object scheduler, long timeout)
      throws InterruptedException
   {
      return ((ScheduledThreadPoolExecutor)scheduler).awaitTermination(
         timeout < 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS);
   }

   public void cancelTask(Object task, boolean mayInterrupt)
   {
      ((Future)task).cancel(mayInterrupt);
   }

   /**
    * callbacks, if any, hear terminated once the executor has shut down and its last task has
    * ended.
    */
   public Object
   createScheduler(
      int nThreads,
      final TaskSchedulerCallbacks callbacks
   )
   {
      return new ScheduledThreadPoolExecutor(nThreads) {
         protected void terminated()
         {
            super.terminated();
            if (callbacks != null) {
               callbacks.terminated();
            }
         }
      };
   }

   public boolean isTaskCanceled(Object task)
   {
      return ((Future)task).isCancelled();
   }

   public boolean isTaskDone(Object task)
   {
      return ((Future)task).isDone();
   }

   /**
    * A period of 0 runs the task once; otherwise isFixedRate picks a fixed rate over a fixed
    * delay between runs.
    */
   public Object
   schedule(
      Object scheduler,
      Runnable runnable,
      long delay,
      long period,
      boolean isFixedRate
   )
   {
      ScheduledThreadPoolExecutor ex = (ScheduledThreadPoolExecutor)scheduler;
      if (period == 0) {
         return ex.schedule(runnable, delay, TimeUnit.MILLISECONDS);
      }
      else if (isFixedRate) {
         return ex.scheduleAtFixedRate(
            runnable, delay, period, TimeUnit.MILLISECONDS);
      }
      else {
         return ex.scheduleWithFixedDelay(
            runnable, delay, period, TimeUnit.MILLISECONDS);
      }
   }

   public void shutdown(Object scheduler, boolean now)
   {
      ScheduledThreadPoolExecutor ex = (ScheduledThreadPoolExecutor)scheduler;
      if (now) {
         ex.shutdownNow();
      }
      else {
         ex.shutdown();
      }
   }

   /**
    * Returns true once the task has ended, whether it succeeded, failed or was cancelled, and
    * false if the timeout ran out first.
    */
   public boolean waitForTask(Object task, long timeout)
      throws InterruptedException
   {
      try {
         if (timeout < 0) {
            ((Future)task).get();
         }
         else {
            ((Future)task).get(timeout, TimeUnit.MILLISECONDS);
         }
      }
      catch (ExecutionException e) {
      }
      catch (CancellationException e) {
      }
      catch (TimeoutException e) {
         return false;
      }
      return true;
   }
}
