/*
 * Runs a subclass's execute() on this thread while it is registered in the shared
 * IpuThreadManager, and can guard it with a watchdog thread. When waitoutTime is positive, the
 * watchdog waits that many milliseconds. If execute() has not finished by then, the watchdog
 * clears flag and interrupts this thread, which only takes effect while the task is blocked in
 * wait, sleep or join. After deregistration, callback receives flag.
 */
package com.ai.ipu.basic.thread;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

/**
 * 线程的父类
 * 
 * 	当线程的执行时间可控时，建议使用该类。
 *
 */
public abstract class IpuThread extends Thread {
	private static final ILogger LOG = IpuLoggerFactory.createLogger(IpuThread.class);
	private static IpuThreadManager manage = IpuThreadManager.getInstance();
	private Thread thread;
	/**
	 * Milliseconds; any value not above zero means no watchdog is created.
	 */
	private long waitoutTime = -1;
	/**
	 * Stays true unless the watchdog timed the task out; volatile so that callback sees the
	 * watchdog's write.
	 */
	private volatile boolean flag = true;
	private boolean finished = false;
	private final Object stateLock = new Object();
	private boolean needWait = true;
	private String threadName;

	public IpuThread(String name, long waitoutTime) {
		this(name);
		this.waitoutTime = waitoutTime;
	}

	public IpuThread(String name) {
		this.threadName = name;
	}

	@Override
	public final void run() {
		String cacheKey = null;
		try {
			if (waitoutTime > 0) {
				thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 异步线程小于等待的时间则不杀掉
							synchronized (this) {
								// Inside the Runnable, this and wait use the Runnable's own
								// monitor, so only the interrupt from run() ends the wait early;
								// the loop waits exactly once.
								while (needWait) {
									needWait = false;
									wait(waitoutTime);
								}
							}
							synchronized (stateLock) {
								// isAlive resolves to the enclosing IpuThread; holding stateLock
								// keeps finished from changing between this check and the
								// interrupt.
								if (isAlive() && !finished) {
									flag = false; // 先置标志再中断,被中断的线程回调时才能读到false
									IpuThread.this.interrupt(); // 当前线程被挂起(wait,join,sleep)才能有效，如时间过长，还是会存在线程堆积
									LOG.debug("" + threadName);
								}
							}
						} catch (InterruptedException e) {
						}
					}
				});
			}
			// The returned key may differ from threadName when that name is already registered, so
			// it is kept for remove.
			cacheKey = manage.addThread(threadName, this); // 线程添加到缓存

			if (thread != null) {
				thread.start();
			}
			execute();
			synchronized (stateLock) {
				finished = true;
			}
			// Interrupting the watchdog ends its wait with InterruptedException, so it exits
			// without touching flag.
			if (thread != null) {
				// 使监控线程不再监控该线程
				thread.interrupt();
			}

		} catch (Exception e) {
			this.error(e);
		} finally {
			manage.remove(threadName, cacheKey);
			// Runs after success, failure or interruption; the argument is false only if the
			// watchdog fired.
			this.callback(this.flag);
		}

	}

	/**
	 * 线程执行逻辑体
	 * 
	 * @throws Exception
	 */
	protected abstract void execute() throws Exception;

	/**
	 * 执行时的异常处理 默认是记录异常日志，可重写该方法
	 * 
	 * @param e
	 */
	protected void error(Exception e) {
		LOG.error("Exception:", e);
	}

	/**
	 * 线程执行完成后的回调
	 * 
	 * @param flag
	 *            true表示执行完成，false表示任务已超时
	 */
	protected void callback(boolean flag) {
	};

	public static void main(String[] args) {

	}
}
