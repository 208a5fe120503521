/*
 * Tests IpuThread's timeout watchdog and callbacks, the IpuThreadManager registry, saturation of
 * MaxCachedThreadPool, and per-thread values in ThreadLocalManager. Job sleeps, can throw, and
 * stores its error and callback flag in volatile fields that the test reads after join.
 * IpuThreadManager is a singleton shared across tests, so each test uses its own keys.
 */
package com.ai.ipu.basic.thread;

import static org.junit.Assert.*;

import com.ai.ipu.basic.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ThreadTest {

    /** An IpuThread recording its callback, error and whether it was registered while running */
    static class Job extends IpuThread {
        final long sleep;
        final boolean fail;
        /**
         * Null means the callback never ran; otherwise it holds the flag it was given.
         */
        volatile Boolean done;
        volatile Exception error;
        /**
         * Volatile, like the fields above, so writes made on the job's thread are visible to the
         * test thread.
         */
        volatile Thread registered;

        Job(String name, long timeout, long sleep, boolean fail) {
            super(name, timeout);
            this.sleep = sleep;
            this.fail = fail;
        }

        protected void execute() throws Exception {
            Thread.sleep(sleep);
            if (fail) throw new IllegalStateException("failed");
        }

        protected void error(Exception e) {
            error = e;
        }

        protected void callback(boolean flag) {
            done = flag;
        }
    }

    private static Job run(Job job) throws Exception {
        // The Java thread name becomes sleep-fail, for example "5000-false" for the slow job.
        job.setName(job.sleep + "-" + job.fail);
        job.start();
        // The bounded join lets a hung job fail the assertion instead of blocking the run.
        job.join(10000);
        assertFalse(job.isAlive());
        return job;
    }

    @Test
    public void ipuThreadWithinAndBeyondItsTimeout() throws Exception {
        Job ok = run(new Job("ok", 5000, 10, false));
        assertEquals(Boolean.TRUE, ok.done);
        assertNull(ok.error);

        long start = System.currentTimeMillis();
        // A 200 ms timeout against a 5000 ms sleep; finishing in under 4000 ms shows that the
        // sleep was cut short.
        Job slow = run(new Job("slow", 200, 5000, false));
        assertEquals(Boolean.FALSE, slow.done); // the watchdog interrupted it
        assertTrue(slow.error instanceof InterruptedException);
        assertTrue(System.currentTimeMillis() - start < 4000);

        Job plain = run(new Job("plain", -1, 10, false)); // no timeout, no watchdog
        assertEquals(Boolean.TRUE, plain.done);
        // Reads the private field "thread" reflectively; null shows that no watchdog was created
        // when the timeout is -1.
        assertNull(ReflectUtil.getProperty(plain, "thread"));
    }

    @Test
    public void failingIpuThreadReportsItsErrorAndCallsBack() throws Exception {
        Job bad = run(new Job("bad", 60000, 10, true));
        assertEquals("failed", bad.error.getMessage());
        // The callback is still expected to receive true after execute throws, with the exception
        // going to error().
        assertEquals(Boolean.TRUE, bad.done);
    }

    @Test
    public void threadManagerKeysAndRemoval() throws Exception {
        IpuThreadManager m = IpuThreadManager.getInstance();
        assertSame(m, IpuThreadManager.getInstance());
        Job a = new Job("a", -1, 0, false), b = new Job("b", -1, 0, false);
        // A free key is returned as is; adding under a taken key is expected to return a
        // different, generated key.
        assertEquals("mgr-test", m.addThread("mgr-test", a));
        String key = m.addThread("mgr-test", b);
        assertNotEquals("mgr-test", key);
        assertSame(b, m.getThread(key));
        // Removing with a key drops only that entry, and removing with null drops the entry under
        // the name itself.
        m.remove("mgr-test", key);
        assertNull(m.getThread(key));
        assertSame(a, m.getThread("mgr-test"));
        m.remove("mgr-test", null);
        assertNull(m.getThread("mgr-test"));
        // a running job is registered under its name and gone afterwards
        Job r = new Job("running", -1, 0, false) {
            protected void execute() throws Exception {
                registered = IpuThreadManager.getInstance().getThread("running");
            }
        };
        r.start();
        r.join(5000);
        assertSame(r, r.registered);
        assertNull(m.getThread("running"));
        // destroy interrupts what still runs and forgets it
        Job longJob = new Job("long-running", -1, 30000, false);
        longJob.start();
        while (m.getThread("long-running") == null) Thread.sleep(5);
        m.destroy();
        assertNull(m.getThread("long-running"));
        longJob.join(5000);
        // The interrupt ends the 30000 ms sleep and arrives through error() as
        // InterruptedException.
        assertTrue(longJob.error instanceof InterruptedException);
    }

    @Test
    public void maxCachedThreadPoolRunsAndRejects() throws Exception {
        List<Runnable> rejected = new ArrayList<>();
        // The rejection handler only collects tasks; getMaxThreadSize is expected to report 1.
        MaxCachedThreadPool pool = new MaxCachedThreadPool((r, e) -> rejected.add(r), 1, 1);
        assertEquals(1, pool.getMaxThreadSize());
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<String> name = new AtomicReference<>();
        // This task holds the only worker on the latch, so later tasks can only queue.
        pool.getThreadPoolExecutor().execute(() -> {
            name.set(Thread.currentThread().getName());
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (int i = 0; i < 128; i++) pool.getThreadPoolExecutor().execute(() -> { });
        Runnable extra = () -> { };
        pool.getThreadPoolExecutor().execute(extra); // queue of 128 full, only thread busy
        assertEquals(1, rejected.size());
        assertSame(extra, rejected.get(0));
        // Once released, the worker drains the queue: 1 blocking task plus 128 fillers gives 129
        // completed tasks, and the rejected one never runs.
        release.countDown();
        pool.getThreadPoolExecutor().shutdown();
        assertTrue(pool.getThreadPoolExecutor().awaitTermination(5, TimeUnit.SECONDS));
        assertTrue(name.get().startsWith("MaxCachedThreadPool@"));
        assertEquals(129, pool.getThreadPoolExecutor().getCompletedTaskCount());
    }

    @Test
    public void threadLocalManagerPerThreadValues() throws Exception {
        // The typed and untyped lookups are expected to return the same ThreadLocal.
        ThreadLocal<String> tl = ThreadLocalManager.getThreadLocal("tl-test", String.class);
        assertSame(tl, ThreadLocalManager.getThreadLocal("tl-test", String.class));
        assertSame(tl, ThreadLocalManager.getThreadLocal("tl-test"));
        tl.set("main");
        AtomicReference<Object> other = new AtomicReference<>("unset");
        Thread t = new Thread(() -> other.set(ThreadLocalManager.getThreadLocal("tl-test").get()));
        t.start();
        t.join();
        // A value set on the main thread is not visible on another thread, which sees null.
        assertNull(other.get());
        assertEquals("main", tl.get());
        // remove clears the current thread's value for one name, while removes clears all names,
        // and the ThreadLocal stays usable in between.
        ThreadLocalManager.remove("tl-test");
        assertNull(tl.get());
        tl.set("again");
        ThreadLocalManager.removes();
        assertNull(tl.get());
    }
}
