// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.latin.l;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel: a row of group tabs (recent first), the emoji of the selected group, and an
 * "ABC" key back to the letters. A tap types the emoji through the listener.
 */
public class EmojiPalettesView extends LinearLayout {
    private static final int COLUMNS = 8;
    private static final int RECENT = -1;

    private KeyboardActionListener listener = KeyboardActionListener.a;
    private KeyboardThemeResources theme;
    private l service;
    private final LinearLayout tabs;
    private final LinearLayout grid;
    private int category = RECENT;
    private String query;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabs = new LinearLayout(context);
        tabScroll.addView(tabs);
        addView(tabScroll);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        TextView abc = new TextView(context);
        abc.setText("ABC");
        abc.setGravity(Gravity.CENTER);
        abc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a(Key.CODE_ALPHA_FROM_EMOJI, 0, true);
                listener.a(Key.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                listener.a(Key.CODE_ALPHA_FROM_EMOJI, false);
            }
        });
        addView(abc);
    }

    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        listener = actionListener != null ? actionListener : KeyboardActionListener.a;
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
    }

    public void setInputMethodService(l service) {
        this.service = service;
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** The group shown last (-1: recent). */
    public int getLastCategoryState() {
        return category;
    }

    public void setLastCategoryState(int state) {
        category = state;
    }

    /** Shows a group's tab and emoji. */
    public void selectTab(int tab) {
        category = tab;
        query = null;
        fill();
    }

    public void setCurrentTab(int tab) {
        selectTab(tab);
    }

    /** Shows only emoji whose text contains the query (a plain filter over all groups). */
    public void search(String text) {
        query = text;
        fill();
        setVisibility(VISIBLE);
    }

    /** The panel opens. */
    public void startEmojis(KeyVisualAttributes attrs) {
        buildTabs();
        fill();
        setVisibility(VISIBLE);
    }

    /** The panel closes. */
    public void stopEmojis() {
        grid.removeAllViews();
    }

    private void buildTabs() {
        tabs.removeAllViews();
        EmojiProvider provider = EmojiProvider.getInstance(getContext());
        addTab("\u23f1", RECENT);
        for (int i = 0; i < provider.getGroupCount(); i++) {
            List<String> group = provider.getGroupEmojis(i);
            addTab(group.get(0), i);
        }
    }

    private void addTab(String label, final int group) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setPadding(16, 8, 16, 8);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(group);
            }
        });
        tabs.addView(tab);
    }

    private List<String> currentEmojis() {
        if (query != null) {
            List<String> found = new ArrayList<>();
            List<String> byTag = findByTag(query);
            if (byTag != null) {
                found.addAll(byTag);
            }
            return found;
        }
        if (category == RECENT) {
            return RecentEmojiStore.getInstance(getContext()).getEmojis();
        }
        List<String> group = EmojiProvider.getInstance(getContext()).getGroupEmojis(category);
        return group != null ? group : new ArrayList<String>();
    }

    private void fill() {
        grid.removeAllViews();
        LinearLayout row = null;
        List<String> emojis = currentEmojis();
        for (int i = 0; i < emojis.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            final String emoji = emojis.get(i);
            TextView cell = new TextView(getContext());
            cell.setText(emoji);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecentEmojiStore.getInstance(getContext()).addEmoji(emoji);
                    listener.a(emoji);
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Emoji for a word from the service's getSuggestionsFor(String) (the app's emoji tags). */
    @SuppressWarnings("unchecked")
    private List<String> findByTag(String word) {
        if (service == null) {
            return null;
        }
        try {
            Object result = service.getClass().getMethod("getSuggestionsFor", String.class).invoke(service, word);
            return result instanceof List ? (List<String>) result : null;
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }
}
