/*
 * Installs itself as the process-wide default uncaught-exception handler and turns an uncaught
 * throwable into a crash report. It logs the throwable, then on a new looper thread shows a toast
 * and passes the stack trace to IpuCount.sendCrash. It waits three seconds, finishes every
 * activity it can reach through reflection, then kills the process. init must run with a Context
 * before a crash because the toast uses the stored context.
 */
package com.ai.ipu.count.crash;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.count.IpuCount;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IpuCrashHandler implements Thread.UncaughtExceptionHandler {

    // CrashHandler实例
    private static IpuCrashHandler mInstance = new IpuCrashHandler();

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 程序的Context对象
     */
    private Context mContext;

    /** Debug Log */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * 保证只有一个CrashHandler实例
     */
    private IpuCrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static IpuCrashHandler getInstance() {
        return mInstance;
    }

    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // The stored context is what the crash toast is shown with.
        mContext = context;
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        if(IpuCount.isLoggingEnable()) Log.d(TAG, "CrashHandler had benn initialized");
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //如果自定义的没有处理则让系统默认的异常处理器来处理
        if (!handleException(ex) && mDefaultHandler != null) {
            // handleException returns false only for a null throwable, so the saved handler runs
            // only then; every non-null throwable takes the else path and ends the process here.
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the reporting thread time to show the toast and call sendCrash
                // before the process is killed; an interrupt only shortens the wait.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }

            //退出程序
            removeAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 自定义错误处理,收集错误信息
     * 发送错误报告等操作均在此完成.
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.w(TAG, ex.getMessage(), ex);
        final Throwable throwable = ex;

        // The report runs on a fresh thread: Looper.prepare is required before Toast.makeText on a
        // thread without a looper, and Looper.loop keeps that thread alive so the toast can
        // display until the process is killed.
        new Thread() {
            public void run() {
                Looper.prepare();
                // 使用Toast来显示异常信息
                Toast.makeText(mContext, "即将退出，因为应用发生错误:" + throwable.toString(), Toast.LENGTH_LONG).show();
                StringWriter errors = new StringWriter();
                PrintWriter pw = new PrintWriter(errors);
                throwable.printStackTrace(pw);
                // Sends both the throwable and its full printed stack trace.
                IpuCount.sendCrash(ex, errors.toString());
                Looper.loop();
            }
        }.start();
        return true;
    }

    /**
     * Finishes each reachable activity, skipping null records, before the process is killed.
     */
    public void removeAllActivities() {
        List<Activity> activityList = getAllActivitys();
        Log.i("IpuCrashHandler", "activityList.size() = " + activityList.size());
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 得到所有的变量中的Activity
     */
    public List<Activity> getAllActivitys() {
        // Reads the framework's private activity table via reflection: currentActivityThread()
        // returns the ActivityThread, its mActivities field maps to per-activity records, and each
        // record's activity field holds the Activity. Any failure prints the stack trace and
        // returns whatever was gathered so far, possibly an empty list.
        List<Activity> list = new ArrayList<Activity>();
        try {
            // 获取当前ActivityThread对象
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            // 获取ActivityThread里面原始的 mActivities，即所有的Activity都在其中
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<Object, Object> mActivities = (Map<Object, Object>) mActivitiesField.get(currentActivityThread);
            // 把Value放入你的集合中
            for (Map.Entry<Object, Object> entry : mActivities.entrySet()) {
                Object value = entry.getValue();
                Class<?> activityClientRecordClass = value.getClass();
                Field activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(value);
                list.add(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
