// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.view.MotionEvent;

/**
 * Follows one pointer: the key under it is pressed, typed on release, repeated (delete) or
 * opens its more keys on long press.
 */
public class l {
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    private final int pointerId;
    private final m parent;
    private final int[] lastCoords = new int[2];
    private Key currentKey;
    private j moreKeysPanel;
    private boolean consumed;
    private int repeatCount;

    l(int pointerId, m parent) {
        this.pointerId = pointerId;
        this.parent = parent;
    }

    /** The last position, in the view's coordinates. */
    public void a(int[] out) {
        out[0] = lastCoords[0];
        out[1] = lastCoords[1];
    }

    public int getPointerId() {
        return pointerId;
    }

    /** Handles the part of a motion event that concerns this pointer. */
    public void a(MotionEvent event, b detector) {
        if (detector != null) {
            parent.detector = detector;
        }
        int action = event.getActionMasked();
        int index = event.findPointerIndex(pointerId);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            index = event.getActionIndex();
            if (event.getPointerId(index) != pointerId) {
                return;
            }
        }
        if (index < 0) {
            return;
        }
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) == pointerId) {
                    onUp(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
    }

    private Key detect(int x, int y) {
        b detector = parent.detector;
        return detector == null ? null : detector.detect(x, y);
    }

    private void onDown(int x, int y) {
        lastCoords[0] = x;
        lastCoords[1] = y;
        consumed = false;
        repeatCount = 0;
        moreKeysPanel = null;
        press(detect(x, y));
    }

    private void onMove(int x, int y) {
        lastCoords[0] = x;
        lastCoords[1] = y;
        if (moreKeysPanel != null) {
            moreKeysPanel.onMoveEvent(x, y);
            return;
        }
        if (consumed) {
            return;
        }
        Key key = detect(x, y);
        if (key != currentKey) {
            release(currentKey, true);
            press(key);
        }
    }

    private void onUp(int x, int y) {
        lastCoords[0] = x;
        lastCoords[1] = y;
        parent.timers.cancelLongPress();
        parent.timers.a();
        if (moreKeysPanel != null) {
            j panel = moreKeysPanel;
            moreKeysPanel = null;
            panel.onUpEvent(x, y);
            currentKey = null;
            return;
        }
        Key key = currentKey;
        if (key == null) {
            return;
        }
        if (!consumed && repeatCount == 0) {
            type(key, x, y);
        }
        release(key, false);
        currentKey = null;
    }

    /** Forgets the pointer without typing. */
    void cancel() {
        parent.timers.cancelLongPress();
        parent.timers.a();
        if (currentKey != null) {
            parent.proxy.b(currentKey, false);
            currentKey = null;
        }
        if (moreKeysPanel != null) {
            moreKeysPanel.c();
            moreKeysPanel = null;
        }
    }

    private void press(final Key key) {
        currentKey = key;
        if (key == null) {
            return;
        }
        parent.listener.a(key.b(), 0, true);
        parent.proxy.a(key, true);
        if (key.b() == Key.CODE_DELETE) {
            parent.timers.postRepeat(new Runnable() {
                @Override
                public void run() {
                    repeat(key);
                }
            }, REPEAT_START_DELAY);
        } else {
            parent.timers.postLongPress(new Runnable() {
                @Override
                public void run() {
                    longPress(key);
                }
            }, parent.longPressDelay());
        }
    }

    private void release(Key key, boolean withSliding) {
        parent.timers.cancelLongPress();
        parent.timers.a();
        if (key == null) {
            return;
        }
        if (!consumed) {
            parent.listener.a(key.b(), withSliding);
        }
        parent.proxy.b(key, !withSliding);
    }

    private void type(Key key, int x, int y) {
        if (key.b() == Key.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
            parent.listener.a(key.getOutputText());
        } else {
            parent.listener.a(key.b(), x, y, false);
        }
    }

    private void repeat(final Key key) {
        if (currentKey != key) {
            return;
        }
        repeatCount++;
        parent.listener.a(key.b(), repeatCount, true);
        parent.listener.a(key.b(), -1, -1, true);
        parent.timers.postRepeat(new Runnable() {
            @Override
            public void run() {
                repeat(key);
            }
        }, REPEAT_INTERVAL);
    }

    private void longPress(Key key) {
        if (currentKey != key) {
            return;
        }
        if (key.b() == Key.CODE_SPACE) {
            consumed = parent.listener.a(com.android.inputmethod.latin.l.CUSTOM_REQUEST_LANGUAGE);
            if (consumed) {
                parent.proxy.b(key, false);
            }
            return;
        }
        if (key.e() == null) {
            if (key.b() == '@') {
                consumed = parent.listener.a(com.android.inputmethod.latin.l.CUSTOM_REQUEST_EMAIL_EXTENSION);
                if (consumed) {
                    parent.proxy.b(key, false);
                }
            }
            return;
        }
        j panel = parent.proxy.a(key, this);
        if (panel != null) {
            consumed = true;
            parent.proxy.b(key, false);
            parent.listener.a(key.b(), false);
            moreKeysPanel = panel;
        }
    }
}
