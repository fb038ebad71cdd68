/*
 * Search strip shown in place of the suggestion strip: an in-keyboard EditText that the keyboard
 * types into through its own input connection. Focusing or activating the field creates that
 * connection and binds it to the service. Typed words come back through the overridden a(...)
 * method, which lists up to three completed queries with search and insert actions and grows the
 * strip to fit them. Submitting a query, tapping a row or losing focus shrinks the strip, unbinds
 * the input and, for the first two, passes the query to the SearchClickListener. setService must
 * be called before use, since most paths reach the service and the suggestion container it
 * supplies.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.SuggestedWords;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.googleviews.GoogleSuggestionItemView;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class GoogleCustomSearchStripView extends SuggestionStripView {
    private Context context;
    private final EditText searchEditText;
    private final ImageView searchIcon;
    private SearchClickListener searchClickListener;
    private RedrawInputMethodService redrawService;
    /**
     * Taken from the keyboard's suggestion strip in setService; it stays null until then.
     */
    private LinearLayout suggestionsContainer;
    /**
     * Created anew by each beginSearchInput call. commitSuggestion writes through it and returns
     * early while it is null.
     */
    private BaseInputConnection inputConnection;
    private KeyboardThemeResources keyboardTheme;
    /**
     * One EditorInfo is reused for every connection; the constructor sets its fields once.
     */
    private final EditorInfo editorInfo = new EditorInfo();

    public GoogleCustomSearchStripView(final Context context, final AttributeSet attrs) {
        // Delegates with the suggestion strip style attribute as the default style.
        this(context, attrs, R.attr.suggestionStripViewStyle);
        this.context = context;
    }

    /**
     * Reverses beginSearchInput. It binds null input so the service stops typing into the search
     * field, empties the suggestion rows, sets the strip back to the more-suggestions row height,
     * and clears d_4 and c_3. The auto-correct preference is restored whenever it was temporarily
     * disabled, even when no service is set.
     */
    private void resetSuggestions() {
        if (redrawService != null) {
            redrawService.bindInput(null, null);
            suggestionsContainer.removeAllViews();
            redrawService.getKeyboardHolder().getSuggestionStripView().setStripHeight(context.getResources().getDimensionPixelOffset(R.dimen.config_more_suggestions_row_height));
            redrawService.getKeyboardHolder().getStateController().d_4 = false;
            redrawService.getKeyboardHolder().getStateController().c_3 = false;
        }
        if(AppPreferences.getInstance().isAutoCorrectTemporarilyDisabled()){
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(false);
            AppPreferences.getInstance().setAutoCorrect(true);
        }
    }

    /**
     * The connection must be created from the focused field before it is handed to the service.
     * Each call creates a fresh connection and starts a batch edit on it. The final line requires
     * redrawService to be set.
     */
    private void beginSearchInput() {
        searchEditText.requestFocus();
        searchEditText.setHint(context.getString(R.string.search));
        inputConnection = (BaseInputConnection) searchEditText.onCreateInputConnection(editorInfo);
        inputConnection.beginBatchEdit();
        inputConnection.performEditorAction(EditorInfo.IME_ACTION_GO);
        if (redrawService != null) {
            redrawService.bindInput(inputConnection, editorInfo);
        }
        redrawService.getKeyboardHolder().getStateController().c_3 = true;
    }

    public GoogleCustomSearchStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // These values reach the service with every bindInput call made in beginSearchInput.
        editorInfo.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        editorInfo.packageName ="com.zenrelio.keyboard";

        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.suggestions_strip_search, this);
        searchIcon = findViewById(R.id.search_icon);

        searchEditText = findViewById(R.id.search_edit_text);
        // Tag 1: icon shows "search", tag 0: icon shows "cancel"
        searchIcon.setTag(1);
        // Stays hidden until the field has text; the TextWatcher below toggles it.
        searchIcon.setVisibility(INVISIBLE);

        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus starts input, hides the response view and shows cancel. Losing
                // focus resets the strip and shows search again.
                if (hasFocus) {
                    beginSearchInput();

                    redrawService.getKeyboardHolder().getInputView().getGoogleCustomResponseView().setVisibility(GONE);

                    searchIcon.setImageResource(R.drawable.ic_cancel);
                    searchIcon.setTag(0);

                } else {
                    resetSuggestions();

                    searchIcon.setImageResource(R.drawable.ic_search_white_36dp);
                    searchIcon.setTag(1);
                }

                // setImageResource swaps in a new drawable, so the theme tint has to be applied
                // again after either branch.
                if (keyboardTheme != null) {
                    PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
                    searchIcon.getDrawable().setColorFilter(mColorFilter);
                }
            }
        });


        // A tap restores touch focus, which the search action removes through setFocusable(false).
        // It also starts input again even when focus did not change.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setFocusableInTouchMode(true);
                beginSearchInput();
                redrawService.getKeyboardHolder().getInputView().getGoogleCustomResponseView().setVisibility(GONE);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int) view.getTag();
                // Cancel mode: clearFocus runs the focus listener's reset path first, then the
                // emptied text makes the watcher hide the icon.
                if (tag == 0) {
                    searchEditText.clearFocus();
                    searchEditText.setText("");
                    searchEditText.setHint(R.string.search);
                } else {
                    searchEditText.requestFocus();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Because empty text hides the icon, the cancel/search toggle can only be used
                // while there is text.
                if (editable.toString().isEmpty()) {
                    searchIcon.setVisibility(INVISIBLE);
                } else {
                    searchIcon.setVisibility(VISIBLE);
                }
            }
        });


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; any other action id returns false.
                // searchClickListener must be set before a search is submitted.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.setFocusable(false);


                    AnalyticsTracker.getInstance().logEvent("keyboard_google_search_tab", "start_google_search");

                    resetSuggestions();
                    searchClickListener.onSearchSubmitted(searchEditText.getText().toString());

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the strip and puts the keyboard's own suggestion strip back to its default state. c_3
     * is cleared here and again inside resetSuggestions.
     */
    public void hideSearchStrip() {
        setVisibility(GONE);
        searchEditText.setText("");
        redrawService.getKeyboardHolder().getStateController().c_3 = false;
        redrawService.getKeyboardHolder().getSuggestionStripView().resetToDefault();
        resetSuggestions();
    }

    @Override
    public void a(SuggestedWords suggestedWords,
                                          final boolean isRtlLanguage, boolean useAutoCorrect) {
        // Does nothing unless the strip and field are both visible and the field has focus.
        boolean customgoogle = (getVisibility() == View.VISIBLE && searchEditText.getVisibility() == View.VISIBLE && searchEditText.hasFocus());
        if (customgoogle) {
            // Entries for which c(i).a(7) holds and whose d().f_3 equals "user" are passed to e(i)
            // before any rows are built.
            for (int i = 0; i < suggestedWords.c(); i++) {
                if (suggestedWords.c(i).a(7)) {
                    if (suggestedWords.c(i).d().f_3.equals("user")) {
                        suggestedWords.e(i);
                    }
                }
            }
            final Resources res = context.getResources();
            int newStripHeight = res.getDimensionPixelOffset(R.dimen.config_suggestions_strip_height);
            // At most three rows are built, however many entries there are.
            int length = (suggestedWords.c() < 3) ? suggestedWords.c() : 3;

            // Old rows are cleared only when new ones exist, so an empty result leaves the
            // previous rows on screen.
            if (length > 0) {
                suggestionsContainer.removeAllViews();
            }

            for (int i = 0; i < length; i++) {
                GoogleSuggestionItemView item = new GoogleSuggestionItemView(context);
                String query = searchEditText.getText().toString();
                // Replace the last word being typed with the suggestion
                String textToAdapt = query.substring(query.lastIndexOf(" ") + 1);
                // Example: the query "best pizza pl" gives textToAdapt "pl" and the kept prefix
                // "best pizza ". With a(i) equal to "place", the row reads "best pizza place ". A
                // query with no space gives lastIndexOf -1, so the whole query is replaced.
                StringBuffer buffer = new StringBuffer(query.substring(0, query.length() - textToAdapt.length()));
                buffer.append(suggestedWords.a(i));
                buffer.append(" ");

                item.setSuggestionText(buffer.toString());
                // keyboardTheme must already be set, because the row reads its spaceStyle.
                item.setKeyboardTheme(keyboardTheme);
                suggestionsContainer.addView(item);

                // Height grows by one strip height per row. Starting from one strip height, three
                // rows give four strip heights.
                newStripHeight += res.getDimensionPixelOffset(R.dimen.config_suggestions_strip_height);

                // Each row's handlers capture that row's own buffer. The down arrow notifies the
                // strip listener with d() when one is set, then writes the row text into the
                // field.
                item.downArrow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getListener() != null) {
                            getListener().a(suggestedWords.d());
                        }
                        commitSuggestion(buffer.toString());
                    }
                });

                item.searchIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runSearch(buffer.toString());
                    }
                });

                item.suggestionText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runSearch(buffer.toString());
                    }
                });
            }

            if (length > 0) {
                // The service's strip is resized only when rows were actually added.
                redrawService.getKeyboardHolder().getSuggestionStripView().setStripHeight(newStripHeight);
            }
        }
    }

    /**
     * Returns without changes when there is no connection or no extracted text.
     */
    private void commitSuggestion(final String suggestion) {
        if (inputConnection == null) {
            return;
        }
        final ExtractedTextRequest request = new ExtractedTextRequest();
        request.token = 0;
        final ExtractedText extractedText = inputConnection.getExtractedText(request, 0);
        if (extractedText == null) {
            return;
        }

        // Remove the text around the cursor and put the suggestion in its place
        int selectionStart = extractedText.selectionStart;
        // Example: for "best pizza pl" with the cursor at 13, up to 13 characters are deleted on
        // each side of the cursor. That empties a field whose text all lies before the cursor, and
        // the suggestion is then committed with the cursor after it.
        inputConnection.setSelection(selectionStart, selectionStart);
        inputConnection.deleteSurroundingText(selectionStart, selectionStart);
        inputConnection.commitText(suggestion, 1);

        // Clears the service's own suggestions after the text is replaced.
        redrawService.resetSuggestions();
    }


    /**
     * The field gets the query plus a space at once, with the cursor at its end. The strip reset
     * and the submission run 500 ms later on the current thread's Looper, and the submitted string
     * is the query without that added space.
     */
    public void runSearch(final String query) {
        searchEditText.setText(query + " ");
        searchEditText.setSelection(searchEditText.getText().length());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suggestionsContainer.removeAllViews();
                redrawService.getKeyboardHolder().getSuggestionStripView().setStripHeight(context.getResources().getDimensionPixelOffset(R.dimen.config_more_suggestions_row_height));
                resetSuggestions();
                searchClickListener.onSearchSubmitted(query);
            }
        }, 500);
    }

    public void setService(final RedrawInputMethodService service) {
        this.redrawService = service;
        // The rows live in the keyboard's suggestion strip, not in this view, so this lookup must
        // happen before any suggestions arrive.
        suggestionsContainer = (LinearLayout) service.getKeyboardHolder().getSuggestionStripView().findViewById(R.id.google_suggestions);
    }

    /**
     * The stored theme is also used to tint rows built in a(...) and the icon after each focus
     * change.
     */
    public void setKeyboardTheme(final KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        searchEditText.setTextColor(keyboardTheme.spaceStyle.textColor);
        searchIcon.setColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.MULTIPLY);
    }

    public void setSearchClickListener(final SearchClickListener listener) {
        this.searchClickListener = listener;
    }

    /**
     * Restores touch focus, sets c_3 and opens a new input connection. Unlike a focus change, it
     * does not swap the icon or hide the response view.
     */
    public void onStripActivated() {
        searchEditText.setFocusableInTouchMode(true);
        redrawService.getKeyboardHolder().getStateController().c_3 = true;
        beginSearchInput();
    }

    /**
     * If the field had focus, losing it runs the focus listener's reset path.
     */
    public void clearSearchFocus() {
        searchEditText.clearFocus();
    }

    public interface SearchClickListener {
        void onSearchSubmitted(String query);
    }
}
