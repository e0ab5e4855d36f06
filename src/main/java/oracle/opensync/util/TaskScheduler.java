/*
 * Wraps a platform scheduler obtained from PlatformFactory. The constructor stores an opaque
 * scheduler handle, and every public overload builds a Task, marked periodic when period is
 * nonzero, then funnels into the package-private schedule(Task,...). That method turns the delay
 * into a non-negative relative value and passes handle, task, delay, period and the fixed-rate
 * flag to Schedulers. It then hands the returned platform task handle to the Task through init.
 */
package oracle.opensync.util;

public final class TaskScheduler {
    public static final int DEFAULT_POOL_SIZE = 8;
    private Object handle;
    /**
     * Field initializers run before either constructor body, so schedulers is already set when
     * createScheduler is called.
     */
    Schedulers schedulers = PlatformFactory.getInstance().getSchedulers();
    
    public TaskScheduler()
    {
        this(DEFAULT_POOL_SIZE,null);
    }
    public TaskScheduler(int poolSize,TaskSchedulerCallbacks callbacks)
    {
        handle = schedulers.createScheduler(poolSize,callbacks);
    }
    public boolean awaitTermination(long millis) throws InterruptedException
    {
        return schedulers.awaitTermination(handle,millis);
    }
    public Task schedule(TaskRunnable task)
    {
        return schedule(task,0,true,0,false);
    }
    public Task schedule(TaskRunnable task,long delay)
    {
        return schedule(task,delay,true,0,false);        
    }
    public Task schedule(TaskRunnable task,long delay,long period) {
        return schedule(task,delay,true,period,true);
    }
    public Task schedule(TaskRunnable task,long delay,boolean relative,long period,boolean isAtFixedRate)
    {
        Task t = new Task(this,task,period!=0);
        schedule(t,delay, relative,period,isAtFixedRate);
        return t;
    }
    void schedule(Task task,long delay, boolean relative, long period, boolean isAtFixedRate)
    {
        if (!relative) {
            // An absolute time becomes a delay from now. For example, time = now + 5000 gives
            // 5000, while a time in the past goes negative and is clamped to zero below.
            delay = delay - System.currentTimeMillis();
        }
        if (delay < 0) {
            delay = 0;
        }
        Object taskHandle = schedulers.schedule(handle,task, delay, period, isAtFixedRate);
        task.init(taskHandle);
    }
    public Task scheduleAtTime(TaskRunnable task,long time)
    {
        return schedule(task,time,false,0,false);
    }
    public Task scheduleAtTime(TaskRunnable task,long time,long period)
    {
        return schedule(task,time,false,period,true);
    }
    public Task scheduleAtTimeWithFixedDelay(TaskRunnable task,long time, long delay)
    {
        return schedule(task,time,false,delay,false);
    }
    public Task scheduleWithFixedDelay(TaskRunnable task,long delay, long period)
    {
        return schedule(task,delay,true,period,false);
    }
    public void shutdown()
    {
        shutdown(true);
    }
    public void shutdown(boolean interrupt)
    {
        schedulers.shutdown(handle,interrupt);
    }
}
