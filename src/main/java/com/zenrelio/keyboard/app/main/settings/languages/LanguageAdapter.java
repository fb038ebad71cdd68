/*
 * Backs the language settings list. It sorts the given languages once, then shows them under up to
 * two section headers: an active one above the enabled languages and an available one above the
 * rest. The header helpers recompute from the current list on every call and map row positions to
 * list indices. Tapping a row or its checkbox toggles the language through LanguageManager,
 * keeping at least one and at most three enabled, then re-sorts the shared list and notifies the
 * view.
 */
package com.zenrelio.keyboard.app.main.settings.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.language.LanguageManager;

import java.util.Collections;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Language> languages;

    private Toast lastToast;

    public LanguageAdapter(Activity activity, List<Language> languages) {
        this.activity = activity;
        this.languages = languages;
        // Sorts the caller's list in place; the header logic expects enabled languages to come
        // before disabled ones in this order.
        Collections.sort(this.languages);
    }

    /**
     * Shows a new toast only if none exists or the last one is no longer visible, so repeated taps
     * do not stack messages; when getView returns null, as it does for text toasts on newer
     * Android releases, every call shows one.
     */
    private void showToast(Context context, int toastId) {
        if (lastToast == null || lastToast.getView() == null || !lastToast.getView().isShown()) {
            lastToast = Toast.makeText(context, context.getString(toastId), Toast.LENGTH_SHORT);
            lastToast.show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 marks a header and 1 a language row. With two enabled and three disabled
        // languages, positions 0 and 3 are headers and 1, 2, 4, 5 and 6 are languages; when either
        // header is missing, only position 0 is one.
        if (position == 0 || position == getAvailableHeaderPosition()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_header, parent, false));
        } else {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerItem = (HeaderViewHolder) holder;

            String headerName = getActiveHeader();

            // && binds tighter than ||, so position 0 shows the available title when there is no
            // active header, and the available header position always shows it.
            if (position == 0 && headerName == null || position == getAvailableHeaderPosition()) {
                headerName = getAvailableHeader();
            }

            headerItem.titleText.setText(headerName);

            int titleTextColor = AppThemeRepository.getInstance().getCurrentTheme().headerTextColor;
            headerItem.titleText.setTextColor(titleTextColor);
        } else if (holder instanceof LanguageViewHolder) {
            final LanguageViewHolder item = (LanguageViewHolder) holder;

            final int languagePosition = getLanguagePosition(position);

            final Language language = languages.get(languagePosition);

            item.nameText.setText(language.getName());
            if (language.isEnabled()) {
                item.nameText.setTypeface(null, Typeface.BOLD);
            } else {
                item.nameText.setTypeface(null, Typeface.NORMAL);
            }

            int titleTextColor = AppThemeRepository.getInstance().getCurrentTheme().itemTextColor;
            item.nameText.setTextColor(titleTextColor);

            item.selectedCheck.setChecked(language.isEnabled());

            item.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callOnClick needs API 15; a row tap flips the checkbox and then runs the
                    // checkbox listener, so both inputs share one path.
                    if(Build.VERSION.SDK_INT >= 15) {
                        item.selectedCheck.setChecked(!item.selectedCheck.isChecked());
                        item.selectedCheck.callOnClick();
                    }
                }
            });

            item.selectedCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when this runs, so unchecked means the user
                    // is disabling the language.
                    if (!item.selectedCheck.isChecked()) {
                        final List<Language> enabledLanguages = LanguageManager.getInstance().getAvailableLanguages();
                        final int enabledSize = enabledLanguages.size();

                        // With one enabled language left, the check is restored and a toast is
                        // shown, so at least one stays enabled.
                        if (enabledSize == 1) {
                            item.selectedCheck.setChecked(true);
                            showToast(activity, R.string.toast_language_selected_none);
                        } else {
                            language.toggleEnabled();
                            LanguageManager.getInstance().setLanguageEnabled(language, language.isEnabled());

                            Collections.sort(getLanguages());

                            final int newPos = getLanguages().indexOf(language);
                            // Adds the two header rows: a language sorted to index 2 is inserted
                            // at adapter position 4.
                            final int headerCount = 2;

                            final int finalId = newPos + headerCount;

                            // getAdapterPosition reads the row's position at click time, because
                            // the bound position may be stale after earlier re-sorts.
                            notifyItemRemoved(holder.getAdapterPosition());
                            notifyItemInserted(finalId);
                        }
                    } else {
                        final List<Language> enabledLanguages = LanguageManager.getInstance().getAvailableLanguages();
                        final int enabledSize = enabledLanguages.size();

                        // With three already enabled, the new check is undone, which caps the
                        // enabled set at three.
                        if (enabledSize == 3) {
                            showToast(activity, R.string.toast_language_selected_too_many);
                            item.selectedCheck.setChecked(false);
                        } else {
                            language.toggleEnabled();
                            LanguageManager.getInstance().setLanguageEnabled(language, language.isEnabled());

                            Collections.sort(getLanguages());
                            AnalyticsTracker.getInstance().logSelection(language.getName());

                            notifyItemRemoved(holder.getAdapterPosition());
                            // Enabling can move the row across the header boundary and can remove
                            // the available header, so the whole list is rebound.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    public List<Language> getLanguages() {
        return this.languages;
    }
    @Override
    public int getItemCount() {
        if (languages == null) {
            return 0;
        }

        // A header counts only when its title is non-null: two enabled and three disabled
        // languages give 5 + 2 = 7 rows.
        final int headerSize = (getActiveHeader() == null ? 0 : 1) + (getAvailableHeader() == null ? 0 : 1);
        return languages.size() + headerSize;
    }

    private String getActiveHeader() {
        // Null when the list is empty or its first sorted entry is disabled.
        if (languages == null || languages.size() == 0 || !languages.get(0).isEnabled()) {
            return null;
        }
        return activity.getResources().getString(R.string.language_active);
    }

    private String getAvailableHeader() {
        if (languages == null || languages.size() == 0) {
            return null;
        }
        // An enabled last entry means no disabled entries follow in sorted order, so no available
        // header is shown.
        if (languages.get(languages.size() - 1).isEnabled()) {
            return null;
        }
        return activity.getResources().getString(R.string.language_available);
    }

    private int getAvailableHeaderPosition() {
        if (getActiveHeader() == null || getAvailableHeader() == null) {
            return -1;
        }

        // The header sits after position 0 and the i + 1 enabled rows up to the boundary at i: a
        // boundary at i = 1 gives position 3.
        for (int i = 0; i < languages.size() - 1; i++) {
            if (languages.get(i).isEnabled() && !languages.get(i + 1).isEnabled()) {
                return i + 2;
            }
        }

        return -1;
    }

    /**
     * With two enabled and three disabled languages, position 1 maps to index 0 and position 4 to
     * 4 - 1 - 1 = 2; when every language is enabled, only the active header is subtracted.
     */
    private int getLanguagePosition(int position) {
        // Subtract the header rows that precede the given position
        final int languagePosition = (getAvailableHeader() != null ? position - 1 : position)
                + (getActiveHeader() != null && position >= getAvailableHeaderPosition() ? -1 : 0);
        if (languagePosition < 0) {
            return 0;
        }
        return languagePosition;
    }

}
