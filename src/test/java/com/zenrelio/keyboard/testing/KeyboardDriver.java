package com.zenrelio.keyboard.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.work.impl.WorkManagerInitializer;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;


/**
 * Runs the keyboard as Android does: the service, its input view laid out at a phone size, input
 * started on a real EditText's EditorInfo and InputConnection; keys are touched at their places.
 */
public final class KeyboardDriver {
    /**
     * Phone size. The width is exact; the height is only an upper bound for the input view.
     */
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    public final RedrawInputMethodService service;
    public final Activity activity;
    public final EditText field;
    public final View inputView;

    private KeyboardDriver(RedrawInputMethodService service, Activity activity, EditText field, View inputView) {
        this.service = service;
        this.activity = activity;
        this.field = field;
        this.inputView = inputView;
    }

    /** A one-line text field with the Done action. */
    public static KeyboardDriver start() {
        return start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
    }

    /** Creates the service and its input view, and starts input on a new field of this type. */
    public static KeyboardDriver start(int inputType, int imeOptions) {
        // Android installs the manifest's providers before the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        activity.setContentView(field);
        field.requestFocus();

        RedrawInputMethodService service = Robolectric.buildService(RedrawInputMethodService.class).create().get();
        // The input view is requested and set here, as the system does when the keyboard first
        // shows. Without it there is no keyboard view to touch.
        View view = service.onCreateInputView();
        service.setInputView(view);
        KeyboardDriver driver = new KeyboardDriver(service, activity, field, view);
        // Input starts only after the view is set, so onStartInputView has a view to fill.
        driver.startInput();
        return driver;
    }

    /** Starts input on the field again (as when it is tapped). */
    public void startInput() {
        startInput(activity.getPackageName());
    }

    /** Starts input on the field again, as the app of this package name shows it. */
    public void startInput(String packageName) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        // Set after onCreateInputConnection has filled the rest of info, so this name is the one
        // the keyboard sees.
        info.packageName = packageName;
        // What InputMethodService.InputMethodImpl#startInput does with the client's connection.
        ReflectionHelpers.callInstanceMethod(android.inputmethodservice.InputMethodService.class, service, "doStartInput",
                ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // false: a first start, not a restart.
        service.onStartInputView(info, false);
        // Lays the view out so keys have their places before any touch.
        layOut();
    }

    /** Measures and lays out the input view at the phone's width. */
    public void layOut() {
        inputView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        // Runs work that layout posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Shows the keyboard's window as the system does (with its token): key previews and panels attach to it. */
    public void showWindow() {
        // The window needs a token before show(). Any new Binder serves here.
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        service.getWindow().show();
        layOut();
    }

    /** The texts the keyboard view draws: key labels, hints and the space bar's language. */
    public List<String> drawnTexts() {
        // At least 1 pixel high: createBitmap rejects a height of 0, which the view has before
        // layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, Math.max(keyboardView().getHeight(), 1), Bitmap.Config.ARGB_8888));
        keyboardView().draw(canvas);
        ShadowCanvas drawn = Shadows.shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // Every drawText is recorded in order, so a repeated label appears once per draw.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    public RedrawKeyboardView keyboardView() {
        return service.getKeyboardHolder().getKeyboardView();
    }

    public Keyboard keyboard() {
        return keyboardView().getKeyboard();
    }

    /** What the field holds. */
    public String text() {
        return field.getText().toString();
    }

    /** Types text by touching keys, shifting or switching to symbols where a character needs it. */
    public KeyboardDriver type(String text) {
        // Steps by code point, so an emoji made of two chars is typed as one character.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            typeChar(cp);
        }
        return this;
    }

    /**
     * Each try either taps the key, if the showing layout has it, or switches layout once. After 4
     * switches without the key, the character cannot be typed.
     */
    private void typeChar(int cp) {
        for (int tries = 0; tries < 4; tries++) {
            if (find(cp) != null) {
                tap(cp);
                return;
            }
            Keyboard kb = keyboard();
            boolean alphabet = kb.isAlphabet();
            // A letter on the alphabet layout that is not showing needs shift. A letter on another
            // layout needs a return to letters. Anything else moves on to symbols, then to shifted
            // symbols.
            if (alphabet && Character.isLetter(cp)) {
                tap(Key.CODE_SHIFT);
            } else if (!alphabet && Character.isLetter(cp)) {
                tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
            } else if (alphabet) {
                tap(Key.CODE_SWITCH_ALPHA_SYMBOL);
            } else {
                tap(Key.CODE_SYMBOL_SHIFT);
            }
        }
        throw new AssertionError("no key types '" + new String(Character.toChars(cp)) + "'");
    }

    /** The key with this code on the keyboard showing, or null. */
    public Key find(int code) {
        // Null while no keyboard is set.
        return keyboard() == null ? null : keyboard().b(code);
    }

    /** The key with this label on the keyboard showing. */
    public Key find(String label) {
        // The first key with the label wins. Unlike find(int), a missing label throws rather than
        // returning null.
        for (Key key : keyboard().b()) {
            if (label.equals(key.c())) {
                return key;
            }
        }
        throw new AssertionError("no key labelled " + label);
    }

    /** Taps the key with this code. */
    public KeyboardDriver tap(int code) {
        return tap(require(code));
    }

    /** Taps the key with this label. */
    public KeyboardDriver tap(String label) {
        return tap(find(label));
    }

    public KeyboardDriver tap(Key key) {
        int x = key.I() + key.G() / 2;
        int y = key.J() + key.H() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return this;
    }

    /** Holds the key with this code past the long-press delay, then lifts at (dx, dy) from its centre. */
    public KeyboardDriver longPress(int code, int dx, int dy) {
        Key key = require(code);
        int x = key.I() + key.G() / 2;
        int y = key.J() + key.H() / 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holds the key for 1000 ms of main-looper time, which must exceed the long-press delay.
        // The moves go first to the held point, then to the offset.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        return this;
    }

    /** Holds the key with this code past the long-press delay and lifts it there. */
    public KeyboardDriver longPress(int code) {
        return longPress(code, 0, 0);
    }

    private Key require(int code) {
        Key key = find(code);
        if (key == null) {
            throw new AssertionError("no key with code " + code);
        }
        return key;
    }

    /** Sends one touch to the keyboard view, as the window would. */
    public void touch(int action, int x, int y) {
        // Down and up read the same clock, so a tap lasts only as long as the looper idles between
        // them.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboardView().dispatchTouchEvent(event);
        // Recycled after dispatch, so the view must not keep the event.
        event.recycle();
        // Runs what the touch posted, so the field holds the text before the next call.
        ShadowLooper.idleMainLooper();
    }
}
