package com.jaltalor.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Handler that uses WeakReferences to store Tasks (Runnable objects) so that garbage collection
 * is possible.
 *
 * This Handler will keep a reference to a given Task as long as the task has been passed to
 * the {@link #post(Runnable)} or {@link #postDelayed(Runnable, long)} method and the total delay
 * amount given to {@link #postDelayed(Runnable, long)} has not yet elapsed; as soon as either of
 * these conditions no longer holds, the Task is elegible for garbage collection.
 */
public class TaskHandler {

    private Lock lock = new ReentrantLock();
    final TaskNode sentinel;
    private final Handler handler;
    private final Handler.Callback callback = null;

    /**
     * Constructor that creates a new TaskHandler which binds to the current thread's Looper.
     */
    public TaskHandler() {
        sentinel = new TaskNode(lock, null);
        handler = new CallbackHandler();
    }

    public TaskHandler(Looper l) {
        sentinel = new TaskNode(lock, null);
        handler = new CallbackHandler(l);
    }

    private static class CallbackHandler extends Handler {

        private final WeakReference<Callback> callbackRef = null;

        CallbackHandler() {
            super();
        }

        CallbackHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null) {
                return;
            }

            final Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    public final boolean post(Runnable r)
    {
       return handler.post(wrapTask(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis)
    {
        return handler.postDelayed(wrapTask(r), delayMillis);
    }

    private WeakTask wrapTask(Runnable r) {
        if (r == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, ""));
        }
        TaskNode tn = new TaskNode(lock, r);
        sentinel.insert(tn);
        return tn.task;
    }

    static class WeakTask implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            final Runnable runnable = runnableRef.get();
            final TaskNode taskNode = nodeRef.get();

            if (taskNode != null) {
                taskNode.remove();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    static class TaskNode {

        final WeakTask task;
        final Runnable runnable;
        TaskNode prev;
        TaskNode next;
        Lock lock;

        public TaskNode(Lock lock, Runnable r) {
            this.runnable = r;
            this.lock = lock;
            task = new WeakTask(
                    new WeakReference<Runnable> (r),
                    new WeakReference<TaskNode>(this));
        }

        public WeakTask remove() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        public void insert(TaskNode newNode) {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = newNode;
                }
                newNode.next = next;
                next = newNode;
                newNode.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }
}
