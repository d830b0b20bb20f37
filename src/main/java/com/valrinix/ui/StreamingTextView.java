/*
 * Streams text into a view one Unicode code point at a time. pushStream splits each string and
 * queues the pieces in pending, and a worker running StreamTask(this, 0) starts on attach and is
 * interrupted and dropped on detach. reset swaps in a new latch, bumps generation, empties pending
 * and the StreamBuffer under its lock, then posts StreamTask(this, 1) to the main thread.
 * pushStreamSync waits on the current latch, so it depends on other code counting it down.
 */
package com.valrinix.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.activity.b_2;
import androidx.annotation.Nullable;

import ei.c_2;

import i.q0_2;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import render.StreamBuffer;

import stream.OnStreamProgressListener;
import stream.StreamTask;

/**
 *  • 收到多少立即追加，无需先收完整个字符串。<br>
 *  • 统一调用 {@link #pushStream(String)} 把字符串塞进去即可。 <br>
 */
public class StreamingTextView extends q0_2 {

    // --------------------  配 置 区  --------------------
    public static final Object lock = new Object();
    public final int chunkSize = 70;
    /**
     * reset replaces this latch, so a caller already waiting in pushStreamSync keeps waiting on
     * the instance it read, not the newer one.
     */
    public CountDownLatch latch = new CountDownLatch(1);
    /** 并发安全的输入队列（跨线程 push） */
    public final LinkedBlockingQueue<String> pending = new LinkedBlockingQueue<>();
    /** 构建 SSE 片段的缓冲 */
    public final StreamBuffer buffer = new StreamBuffer();
    /** worker 线程 */
    public Thread worker = null;
    /** 代际计数：每次 reset 加一 */
    public volatile long generation = 0;
    /** 主线程 Handler，用于 UI 更新 */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** 外部进度监听器 */
    public final ArrayList<OnStreamProgressListener> listeners = new ArrayList<>();

    /* =================================================================== */
    public StreamingTextView(Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
    }

    // -------------- 统一入口：字符串 --------------
    public final void pushStreamSync(@Nullable String charSequence) {
        // Null or empty input returns here, so no thread is started and the caller never waits.
        if(TextUtils.isEmpty(charSequence)){
            c_2.b("PCHAT-SSE").j("SyncPushStream chunk is Null");
            return;
        }
        c_2.b("PCHAT-SSE").a("SyncPushStream:%d", charSequence.length());
        Thread pushThread = new Thread(() -> {
            pushStream(charSequence);
        });
        pushThread.start();
        try {
            // Blocks the calling thread for up to 100 seconds; a timeout returns quietly while the
            // pushing thread may still be running.
            latch.await(100, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    public final void pushStream(@Nullable String charSequence) {
        if(TextUtils.isEmpty(charSequence)){
            c_2.b("PCHAT-SSE").j("pushStream chunk is Null");
            return;
        }
        c_2.b("PCHAT-SSE").h("pushStream:%d", charSequence.length());
        // Steps by code point so surrogate pairs stay together: for 'a' followed by U+1F600, i=0
        // queues "a", i=1 reads the pair, queues it as one two-char string and jumps to 3, giving
        // two entries.
        for (int i = 0; i < charSequence.length(); ) {
            int codePoint = charSequence.codePointAt(i);
            String cpString = new String(Character.toChars(codePoint));
            // pending was built without a capacity, so offer here does not drop elements.
            pending.offer(cpString);
            // 按 Unicode 码点为单位入队
            i += Character.charCount(codePoint);
        }
    }

    /**
     * 供外部在复用前调用，重置队列与缓冲。
     */
    public final void reset() {
        // 1) 重置等待锁，代际 +1
        latch = new CountDownLatch(1);
        generation++;

        // 2) 清空待渲染队列
        pending.clear();

        // 3) 清空已构建缓冲
        synchronized (buffer) {
            // Holding buffer's monitor makes the four resets appear as one step to any code that
            // also synchronizes on buffer.
            buffer.parts.clear();
            buffer.builder.setLength(0);
            buffer.line = 1;
            buffer.cursor = -1;
        }

        // 4) 交给主线程处理
        uiHandler.post(new StreamTask(this, 1));
    }

    /* ================================================================= */
    /*                           Worker 线程                             */
    /* ================================================================= */

    public final synchronized void startWorker() {
        // Both worker methods are synchronized on the view, and a still-alive worker is kept, so
        // repeated attaches do not start a second thread.
        if (worker != null && worker.isAlive()) return;
        worker = new Thread(new StreamTask(this, 0), "StreamingTextView-Worker");
        worker.start();
    }
    public final synchronized void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            // Waits at most 50 ms; the reference is cleared even if the thread has not finished,
            // and an interrupt of this thread is swallowed.
            try { worker.join(50); } catch (InterruptedException ignored) {}
            worker = null;
        }
        pending.clear();
    }

    // --- 生命周期 ---
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        startWorker();
    }
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWorker();
        // A null token removes every pending callback and message on the main-thread handler,
        // including StreamTask posts from reset.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /* ================================================================= */
    /*                     监听器  +  滚动到底部                         */
    /* ================================================================= */
    public void setOnStreamProgressListener(OnStreamProgressListener l) { listeners.add(l); }

    /**
     * 找最近的 ScrollView/NestedScrollView 并滚到底部。
     */
    public static void scrollToBottom(StreamingTextView sv) {
        ViewParent p = sv.getParent();
        while (p != null) {
            if (p instanceof ScrollView) {
                ScrollView s = (ScrollView) p;
                // Only the nearest matching ancestor gets the post. NestedScrollView is matched by
                // exact class name because it does not extend ScrollView, so subclasses of it are
                // skipped.
                s.post(new b_2(s, 15));
                break;
            }
            if (p.getClass().getName().equals("androidx.core.widget.NestedScrollView")) {
                View v = (View) p;
                v.post(new b_2(v, 16));
                break;
            }
            p = p.getParent();
        }
    }

}
