/*
 * Builds the background page in code: a horizontal list of colour schemes from CustomThemeManager,
 * plus gallery and wallpaper buttons. Picking a scheme makes it both the active and the preview
 * background, drops any image and tells the host through BackgroundCallbacks. The host activity
 * handles the gallery result and the wallpaper sheet, then calls setColorSelected to move the
 * check mark or show the picked image. The callbacks are held only between onAttach and onDetach.
 */
package com.zenrelio.keyboard.app.customkeyboard.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.app.customkeyboard.BackgroundCallbacks;
import com.zenrelio.keyboard.app.customkeyboard.ImageDisplayDialog;
import com.zenrelio.keyboard.app.customkeyboard.SelectableAdapter;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;

import java.util.List;

/**
 * The first page of the custom-theme creator: the background is one of the colour schemes, an
 * image from the gallery (CustomActivity crops it, request 102) or an online wallpaper (the
 * activity's bottom sheet).
 */
public class BackgroundColorFragment extends Fragment implements SelectableAdapter.ItemSelectedListener {

    /** Opens the online wallpapers; CustomActivity implements it. */
    public interface WallpaperPickListener {
        /**
         * Called from the Wallpapers button, but only when the host activity implements this
         * interface; otherwise the button does nothing.
         */
        void openWallpapers();
    }

    /**
     * Package-visible, so other classes in this package can match the result code.
     */
    static final int REQUEST_PICK_IMAGE = 102;
    /**
     * Lets setColorSelected find a dialog that is already shown and skip adding another.
     */
    private static final String IMAGE_DIALOG_TAG = "image_display";

    /**
     * Null when the host does not implement BackgroundCallbacks, and again after detach;
     * onItemSelected checks for this.
     */
    private BackgroundCallbacks callbacks;
    /**
     * Null until onCreateView runs, so setColorSelected guards against earlier calls.
     */
    private BackgroundAdapter adapter;

    public static BackgroundColorFragment newInstance() {
        return new BackgroundColorFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundCallbacks) {
            callbacks = (BackgroundCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        RecyclerView colors = new RecyclerView(context);
        colors.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        List<BackgroundItem> backgrounds = CustomThemeManager.getInstance().getBackgroundList();
        adapter = new BackgroundAdapter(context, backgrounds);
        // The active scheme is checked directly, before the listener is attached, so the initial
        // check does not call onItemSelected.
        adapter.select(selectedBackground(backgrounds));
        adapter.setOnItemSelectedListener(this);
        colors.setAdapter(adapter);
        root.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button gallery = new Button(context);
        gallery.setText("Gallery");
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        Button wallpapers = new Button(context);
        wallpapers.setText("Wallpapers");
        wallpapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof WallpaperPickListener) {
                    ((WallpaperPickListener) getActivity()).openWallpapers();
                }
            }
        });
        // Zero width with weight 1 on both buttons splits the row in half; the second button gets
        // its own copy of the params.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(gallery, half);
        buttons.addView(wallpapers, new LinearLayout.LayoutParams(half));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onItemSelected(int position) {
        CustomThemeManager manager = CustomThemeManager.getInstance();
        // The adapter position is used as the scheme index for both calls, so the list must keep
        // the order of getBackgroundList.
        manager.setActiveBackground(position);
        manager.setPreviewBackground(position);
        // Any gallery or wallpaper image is cleared so that the plain scheme colour shows.
        manager.getActiveSettings().background.clearDrawable();
        if (callbacks != null) {
            callbacks.onThemeChanged();
        }
    }

    /**
     * Tells the page whether the background is the picked (cropped) image: then no colour is
     * checked and the image is shown for confirmation; otherwise the scheme's colour is checked.
     */
    public void setColorSelected(boolean selected) {
        if (adapter != null) {
            // NO_POSITION unchecks every colour while an image is the background; otherwise the
            // active scheme's row is found again by name.
            adapter.select(selected ? RecyclerView.NO_POSITION
                    : selectedBackground(CustomThemeManager.getInstance().getBackgroundList()));
        }
        // The dialog is shown only while the fragment is added and no dialog with that tag is
        // found.
        if (selected && isAdded() && getParentFragmentManager().findFragmentByTag(IMAGE_DIALOG_TAG) == null) {
            new ImageDisplayDialog().show(getParentFragmentManager(), IMAGE_DIALOG_TAG);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The activity handles the result: it crops the image first.
        requireActivity().startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE);
    }

    /**
     * Matches the active background by name and falls back to index 0 when nothing matches, so an
     * unknown name checks the first scheme.
     */
    private static int selectedBackground(List<BackgroundItem> backgrounds) {
        String name = CustomThemeManager.getInstance().getActiveSettings().background.name;
        for (int i = 0; i < backgrounds.size(); i++) {
            if (backgrounds.get(i).name != null && backgrounds.get(i).name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /** The background schemes, each shown in its background colour. */
    private static class BackgroundAdapter extends SelectableAdapter<BackgroundItem> {

        BackgroundAdapter(Context context, List<BackgroundItem> items) {
            super(context, items);
        }

        void select(int position) {
            // Writes the inherited position directly and redraws every row without calling the
            // selection listener.
            selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Each row is filled with the scheme's base colour, and its check mark is drawn in the
         * base font colour.
         */
        @Override
        protected int getColor(BackgroundItem item) {
            return item.backgroundColor;
        }

        @Override
        protected int getCheckColor(BackgroundItem item) {
            return item.accentColor;
        }
    }
}
