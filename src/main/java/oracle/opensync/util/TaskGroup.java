/*
 * Gathers tasks submitted through one TaskScheduler so they can be awaited or canceled together.
 * Every addTask overload funnels into the synchronized five-argument form. That form refuses work
 * once the group is closed, links a new Task at the tail and schedules it. Tasks unlink themselves
 * when they finish. runCnt counts the tasks currently executing, with checks keeping it between
 * zero and the list size.
 */
package oracle.opensync.util;

public final class TaskGroup {
	public TaskGroup(TaskScheduler scheduler) {
		this.scheduler = scheduler;
	}

	private synchronized Task getFirstTask() {
		return tasks.isEmpty() ? null : (Task)tasks.first();
	}

	public void addTask(TaskRunnable runnable) {
		addTask(runnable, 0, true, 0, false);
	}

	public void addTask(TaskRunnable runnable, long delay) {
		addTask(runnable, delay, true, 0, false);
	}

	public void addTask(TaskRunnable runnable, long delay, long period) {
		addTask(runnable, delay, true, period, true);
	}

	public synchronized void addTask(TaskRunnable runnable, long delay,
			boolean relative, long period, boolean fixedRate) {
		if (closed) return;
		// A non-zero period marks the task periodic, which keeps it in the list after each run.
		Task task = new Task(scheduler, runnable, period != 0, this);
		tasks.addLast(task);
		// relative selects whether delay is an offset from now or an absolute time. The
		// addTaskAtTime overloads pass false.
		scheduler.schedule(task, delay, relative, period, fixedRate);
	}

	public void addTaskAtTime(TaskRunnable runnable, long time) {
		addTask(runnable, time, false, 0, false);
	}

	public void addTaskAtTime(TaskRunnable runnable, long time, long period) {
		addTask(runnable, time, false, period, true);
	}

	public void addTaskAtTimeWithFixedDelay(TaskRunnable runnable, long time,
											long period) {
		addTask(runnable, time, false, period, false);
	}

	public void addTaskWithFixedDelay(TaskRunnable runnable, long delay,
			long period) {
		addTask(runnable, delay, true, period, false);
	}

	public void await() throws InterruptedException {
		// Repeatedly waits on whichever task is first and then unlinks it, so tasks added during
		// the wait are waited for too.
		while (true) {
			Task task = getFirstTask();
			if (task == null)
				break;
			task.await();
			removeTask(task);
		}
	}

	public boolean await(long timeout) throws InterruptedException {
		long now, lastTime = System.currentTimeMillis();
		while (true) {
			Task task = getFirstTask();
			if (task == null)
				break;
			if (!task.await(timeout))
				return false;
			now = System.currentTimeMillis();
			// All tasks share one budget. Example: timeout 1000 with a first wait of 300 ms leaves
			// 700 for the next task.
			timeout -= now - lastTime;
			if (timeout < 0)
				return false;
			removeTask(task);
			lastTime = now;
		}
		return true;
	}

	public void cancelTasks() {
		cancelTasks(true);
	}

	public synchronized void cancelTasks(boolean mayInterrupt) {
		// The group is closed first so no new task can join while the listed ones are canceled.
		closeGroup();
		LinkedIterator iterator = tasks.iterator();
		while (iterator.hasNext()) {
			Task task = (Task)iterator.next();
			task.cancel(mayInterrupt);
		}
	}

	public synchronized void closeGroup() {
		Debug.check(runCnt >= 0);
		closed = true;
	}

	synchronized void decRunCnt() {
		Debug.check(runCnt > 0);
		--runCnt;
	}

	synchronized void incRunCnt() {
		Debug.check(runCnt < tasks.size());
		++runCnt;
	}

	public boolean isClosed() {
		return closed;
	}

	synchronized void removeTask(Task task) {
		task.removeList();
	}

	private boolean closed;

	private int runCnt;

	private TaskScheduler scheduler;

	private LinkedList tasks = new LinkedList();
}
