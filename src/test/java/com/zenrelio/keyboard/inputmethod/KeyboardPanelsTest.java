package com.zenrelio.keyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.permissions.dialog.SetupWriteExternalActivity;
import com.zenrelio.keyboard.testing.KeyboardDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The keyboard's panels opened from the toolbar behind the logo: emoji, stickers, sticker and GIF search. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {

    private static void click(KeyboardDriver keyboard, int id) {
        keyboard.inputView.findViewById(id).performClick();
        keyboard.layOut();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void toolbarOpensStickersAndGifs() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_stickers);
        assertEquals(View.VISIBLE, keyboard.service.getKeyboardHolder().getInputView().getStickersView().getVisibility());
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_gif);
        assertEquals(View.VISIBLE, keyboard.inputView.findViewById(R.id.gif_search_field).getVisibility());
    }

    @Test
    public void gifSearchShowsMatchesAndSendCommitsIt() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        List<Uri> received = new ArrayList<>();
        keyboard.field.setOnReceiveContentListener(new String[] {"image/*"}, (view, payload) -> {
            received.add(payload.getClip().getItemAt(0).getUri());
            return null;
        });
        keyboard.startInput(); // the field's EditorInfo now names the image types it takes
        click(keyboard, R.id.burger_menu);
        click(keyboard, R.id.menu_top_bar_gif);
        EditText search = keyboard.inputView.findViewById(R.id.gif_search_field);
        keyboard.type("cat");
        assertEquals("cat", search.getText().toString());
        RecyclerView results = keyboard.inputView.findViewById(R.id.gifs_container);
        await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 3);
        keyboard.layOut();
        results.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SetupWriteExternalActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        results.getChildAt(0).performClick();
        await(() -> !received.isEmpty());
        assertTrue(received.get(0).toString(), received.get(0).toString().startsWith("content://com.zenrelio.keyboard.externalfiles/"));
    }
}
