package com.ai.ipu.basic.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 *
 * 类继承关系：
 *   Executor <-- ExecutorService <-- AbstractExecutorService <-- ThreadPoolExecutor(实现类)
 *
 * 1. ThreadPoolExecutor类描述：
 *   public class ThreadPoolExecutor extends AbstractExecutorService{
 *       ......
 *   }
 *
 * 2. ThreadPoolExecutor类中提供的四个构造方法：
 *       ThreadPoolExecutor提供了四个结构方法：
 *       public class ThreadPoolExecutor extends AbstractExecutorService {
 *           public ThreadPoolExecutor(int corePoolSize,
 *                                 int maximumPoolSize,
 *                                 long keepAliveTime,
 *                                 TimeUnit unit,
 *                                 BlockingQueue<Runnable> workQueue)
 *           public ThreadPoolExecutor(int corePoolSize,
 *                                     int maximumPoolSize,
 *                                     long keepAliveTime,
 *                                     TimeUnit unit,
 *                                     BlockingQueue<Runnable> workQueue,
 *                                     ThreadFactory threadFactory)
 *           public ThreadPoolExecutor(int corePoolSize,
 *                                     int maximumPoolSize,
 *                                     long keepAliveTime,
 *                                     TimeUnit unit,
 *                                     BlockingQueue<Runnable> workQueue,
 *                                     RejectedExecutionHandler handler)
 *           public ThreadPoolExecutor(int corePoolSize,
 *                                     int maximumPoolSize,
 *                                     long keepAliveTime,
 *                                     TimeUnit unit,
 *                                     BlockingQueue<Runnable> workQueue,
 *                                     ThreadFactory threadFactory,
 *                                     RejectedExecutionHandler handler)
 *       }
 *
 * 3. 参数描述：
 *    - corePoolSize               // 指定了线程池中的线程数量
 *    - maximumPoolSize            // 指定了线程池中的最大线程数量
 *    - keepAliveTime              // 当前线程池数量超过corePoolSize时，多余的空闲线程的存活时间，即多次时间内会被销毁
 *    - unit                       // keepAliveTime的单位
 *    - workQueue                  // 任务队列，被提交但尚未被执行的任务
 *    - threadFactory              // 线程工厂，用于创建线程，一般用默认的即可
 *    - handler                    // 拒绝策略，当任务太多来不及处理时，如何拒绝任务
 *
 * 3.1 参数 maximumPoolSize
 *   1) workQueue未满，此时线程池里的线程数量 <= corePoolSize，那么来任务就去复用空闲的线程；
 *   2) workQueue满了，此时corePoolSize < 线程数量 <= maximumPoolSize，那么就会创建新的线程来执行任务；
 *   3) 当线程池里的线程数量大于corePoolSize，而且是因为BlockingQueue满了才创建的新线程，
 *      如果这时来了新的任务，并且线程池中的线程数量等于maximumPoolSize，那就只能执行拒绝策略
 *
 * 3.2 参数 workQueue
 *   1) 当corePoolSize小于线程池中的线程数量时，提交的task将被放入workQueue中缓存，等待有空闲的线程时再继续执行；
 *      直到workQueue满了，如果再有其他的任务提交进来，则会继续申请创建线程；
 *   2) 直到线程个数达到maximumPoolSize，再有新的任务待执行时，就会使用handler所指定策略来处理任务；
 *   3) keepAliveTime和unit则共同指定了threads数防止过多而回收Idle thread的回收周期；
 *   4) Idle threads的存活时间，当线程池中的线程大于corePoolSize时，如果一个线程空闲时间达到该值，线程就会退出；
 *   5) BlockingQueue用来传输和保存等待执行的任务，有以下子类可以选择；
 *      ArrayBlockingQueue 基于数组的、先进先出的阻塞队列；
 *      LinkedBlockingQueue 基于链表的、先进先出的阻塞队列，可设置队列容量，也可不设置；
 *      SynchronousQueue 只是一个通道，并没有容量。
 *
 *
 * 3.3 参数 handler
 *   1) 当线程池中的线程达到最大值maximumPoolSize，并且workQueue缓存队列也已经排满了等待执行的任务，超出了系统的最大处理能力，
 *      此时系统将使用本参数指定的拒绝策略来处理超出的任务；
 *   2) 四个可选的拒绝策略：
 *      AbortPolicy，直接抛出RejectedExecutionException异常来阻止系统正常工作(默认)；
 *      CallerRunsPolicy，只要线程池没有关闭，就直接由提交任务的当前线程来处理；
 *      DiscardOldestPolicy，丢弃阻塞队列workQueue中最老的任务，就是最早添加到队列中的任务，并尝试再次提交当前任务；
 *      DiscardPolicy，直接丢弃任务，不作任何处理；
 *   3) 当然也可以根据应用场景来自定义拒绝策略；另外，还可通过JMX和监控线程池的使用情况。
 *
 */
public class MaxCachedThreadPool {

	/**' 当前计算机中cpu核数 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**' 线程池的初始值 */
	private static final int POOL_SIZE = CPU_COUNT + 1;

    /**' 最大线程数 */
	private static final int MAX_THREAD_SIZE = CPU_COUNT * 2 + 1;

	/**' 当线程大于corePoolSize的时候，存在时间多长时间，释放线程 */
	private static final int KEEP_ALIVE_THREAD = 5;

    /**' 最大线程池 */
	private int maxThreadSize = 0;

	/**' 线程池 */
	private ThreadPoolExecutor executor;

	/**
	 * 线程创建工厂
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		// The factory is static, so numbering is shared by every pool and starts at 1:
		// MaxCachedThreadPool@1, @2, and so on.
		private final AtomicInteger count = new AtomicInteger(1);
		public Thread newThread(Runnable r) {
			return new Thread(r, "MaxCachedThreadPool@" + count.getAndIncrement());
		}
	};

	/**
	 * The core size defaults to CPU count + 1; for example, 4 CPUs gives a core of 5. A
	 * maxThreadSize below that makes ThreadPoolExecutor throw IllegalArgumentException.
	 */
	public MaxCachedThreadPool(IRejectedHandler handler, int maxThreadSize) {
		this(handler, maxThreadSize, POOL_SIZE);
	}

	/**
	 * The maximum defaults to CPU count * 2 + 1; for example, 4 CPUs gives core 5 and max 9.
	 */
	public MaxCachedThreadPool(IRejectedHandler handler) {
		this(handler, MAX_THREAD_SIZE);
	}

	/**
	 * ThreadPoolExecutor throws IllegalArgumentException when poolSize is negative, when
	 * maxThreadSize is zero or less, or when maxThreadSize is below poolSize.
	 */
	public MaxCachedThreadPool(IRejectedHandler handler, int maxThreadSize, int poolSize) {
		RejectedExecutionHandler rejected = new RejectedExecutionHandler() {
            @Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
				// Every rejected task goes to the caller's handler. A null handler fails only when
				// the first task is rejected, not at construction.
				handler.rejectedExecution(r, e);
			}
		};
		this.maxThreadSize = maxThreadSize;
		// The queue holds at most 128 tasks. Threads above the core size start only once 128 tasks
		// are waiting. A task is rejected when all max threads are busy and the queue is full.
		// Extra idle threads end after 5 seconds.
		executor = new ThreadPoolExecutor(poolSize, maxThreadSize, KEEP_ALIVE_THREAD, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(128), threadFactory, rejected);

	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return this.executor;
	}

	/**
	 * Falls back to the default only for a value of zero or less.
	 */
	public int getMaxThreadSize() {
		if (maxThreadSize > 0) {
			return maxThreadSize;
		}
		return MAX_THREAD_SIZE;
	}

	/**
	 * 拒绝处理接口
	 */
	public static interface IRejectedHandler {
		/**
		 * Called with the task that did not fit and the pool that refused it.
		 */
		public void rejectedExecution(Runnable r, ThreadPoolExecutor e);
	}

}
