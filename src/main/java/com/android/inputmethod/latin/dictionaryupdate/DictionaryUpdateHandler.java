/*
 * Moves dictionary update work onto its own HandlerThread. requestUpdate and requestCommit both go
 * through schedule, which, under the lock, appends the history word to updater.wordHistory. It
 * then posts a message carrying mode 2 for an update or 3 for a commit, plus maxChars and a
 * callback. handleMessage passes these to session.runUpdate on that thread, and the callback
 * routes the result through applyResult to session.resultListener. NO_OP swallows the public
 * requests for callers that need no updates.
 */
package com.android.inputmethod.latin.dictionaryupdate;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.inputmethod.utils.LooperUtils;
import com.android.inputmethod.latin.InputLogic;
import com.android.inputmethod.latin.l;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.DictionaryUpdate;
import com.android.inputmethod.latin.common.InputWord;

class DictionaryUpdateHandler implements Handler.Callback {

    /**
     * Built by the no-argument constructor, so handler, session and updater are null. Methods it
     * does not override, such as prepareLooper, must not be called on it.
     */
    public static final DictionaryUpdateHandler NO_OP = new DictionaryUpdateHandler() {
        @Override
        public boolean handleMessage(Message message) {
            return true;
        }

        @Override
        public void cancelAll() {
        }

        @Override
        public void post(int mode, int chars, DictionaryUpdate.Callback callback) {
        }

        @Override
        public void requestUpdate(InputWord history, int maxChars) {
        }

        @Override
        public void requestCommit(InputWord history, int maxChars) {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }
    };

    final l session;

    final InputLogic updater;

    final Handler handler;

    private final Object lock;

    // Updates are only scheduled while this flag is set.
    private boolean paused;

    DictionaryUpdateHandler() {
        this.lock = new Object();
        this.paused = false;
        this.handler = null;
        this.session = null;
        this.updater = null;
    }

    public DictionaryUpdateHandler(l dictionaryFacilitator, InputLogic dictionaryUpdater) {
        this.lock = new Object();
        this.paused = false;
        HandlerThread handlerThread = new HandlerThread(DictionaryUpdateHandler.class.getSimpleName());
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.session = dictionaryFacilitator;
        this.updater = dictionaryUpdater;
    }

    public void cancelAll() {
        // A null token removes every pending message and posted runnable; an update already
        // running is not interrupted.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void prepareLooper() {
        LooperUtils.prepare(this.handler.getLooper());
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            // arg1 carries the mode (2 or 3) and arg2 the character limit, as packed by post.
            this.session.runUpdate(message.arg1, message.arg2, (DictionaryUpdate.Callback) message.obj);
            return true;
        }
        return true;
    }

    public void pause() {
        synchronized (this.lock) {
            this.paused = true;
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    private void schedule(InputWord history, int maxChars, boolean isCommit) {
        synchronized (this.lock) {
            if (this.paused) {
                this.updater.wordHistory.add(history);
                post(isCommit ? 3 : 2, maxChars, new DictionaryUpdate.Callback() {
                    @Override
                    public void onResult(SuggestedWords updateResult) {
                        DictionaryUpdateHandler.this.applyResult(updateResult, isCommit);
                    }
                });
            }
        }
    }

    void applyResult(SuggestedWords updateResult, boolean isCommit) {
        // When the result's b() check holds, listeners receive updater.emptyResult instead of the
        // result itself.
        SuggestedWords newResult = updateResult.b() ? updater.emptyResult: updateResult;
        session.resultListener.onUpdated(newResult, isCommit);
        // Commits clear the paused flag before onCommitted fires, so a listener reacting to the
        // commit already sees isPaused return false.
        if (isCommit) {
            paused = false;
            session.resultListener.onCommitted(newResult);
        }
    }

    public void requestUpdate(InputWord history, int maxChars) {
        schedule(history, maxChars, false);
    }

    public void resume() {
        synchronized (this.lock) {
            this.paused = false;
        }

    }

    public void requestCommit(InputWord history, int maxChars) {
        schedule(history, maxChars, true);
    }

    public void post(int what, int maxChars, DictionaryUpdate.Callback callback) {
        // Every message uses what = 1, the only value handleMessage dispatches; sendToTarget
        // queues it on the handler thread.
        this.handler.obtainMessage(1, what, maxChars, callback).sendToTarget();
    }
}
