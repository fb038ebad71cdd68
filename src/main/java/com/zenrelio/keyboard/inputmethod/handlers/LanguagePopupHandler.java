/*
 * Keeps the keyboard view's language list in step with the language manager and drives two popups,
 * one for choosing a language and one for inserting an email extension. At input start it pushes
 * the available languages and selected index to the view, then registers for manager events, which
 * repeat that refresh. Key handling opens the language popup, language settings or the extension
 * popup, and popup callbacks switch the language or commit text.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.zenrelio.keyboard.inputmethod.views.SelectLanguagePopup;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.language.LanguageManager;

import java.util.List;

public class LanguagePopupHandler extends BaseInputHandler implements LanguageManager.LanguageListener {

    public LanguagePopupHandler(RedrawInputMethodService service) {
        super(service);
    }

    /**
     * Both popup listeners are attached here, so the view can report a selection before any key is
     * pressed.
     */
    @Override
    public void setupInputView(RedrawInputView inputView) {
        inputView.getKeyboardView().setLanguageListener(new LanguageSelectListener());
        inputView.getKeyboardView().setEmailExtensionListener(new EmailExtensionListener());
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Refreshing before registering gives the view current data even if no change event
        // follows.
        refreshLanguageList();
        LanguageManager.getInstance().addListener(this);
    }

    @Override
    public void onMenuToggled(boolean visible) {
        super.onMenuToggled(visible);
    }

    @Override
    public void onSelectedLanguageChanged() {
        refreshLanguageList();
    }

    @Override
    public void onLanguagesInstalledChanged() {
        refreshLanguageList();
    }

    /**
     * Returns true when the key is consumed, and nothing is handled while the service has an
     * active component. Code 1 shows the language popup only with more than one available
     * language, and opens settings otherwise. It still returns true when the text keyboard isn't
     * shown, consuming the key without action.
     */
    @Override
    public boolean a(int keyCode) {
        if (getService().hasActiveComponent()) return false;

        if (keyCode == 1) {
            RedrawKeyboardView keyboardView = getService().getKeyboardHolder().getKeyboardView();
            if (keyboardView != null && keyboardView.isTextKeyboardShown()) {
                if (LanguageManager.getInstance().getAvailableLanguages().size() > 1) {
                    keyboardView.showLanguagePopup();
                } else {
                    openLanguageSettings();
                }
            }
            return true;
        } else if (keyCode == 3) {
            RedrawKeyboardView keyboardView = getService().getKeyboardHolder().getKeyboardView();
            keyboardView.showEmailExtensionPopup();
            return true;
        } else {
            return false;
        }
    }

    private void refreshLanguageList() {
        List<Language> languages = LanguageManager.getInstance().getAvailableLanguages();
        // indexOf yields -1 when the selected language is missing from the list, and that value is
        // passed on unchanged.
        int initiallySelectedIndex = languages.indexOf(LanguageManager.getInstance().getSelectedLanguage());
        getService().getKeyboardHolder().getKeyboardView().setLanguages(languages, initiallySelectedIndex);
    }

    private void openLanguageSettings() {
        Intent intent = new Intent(getContext2(), SettingsActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_go_to_langauges", true);
        intent.putExtra("coming_from_kb", true);
        getContext2().startActivity(intent);
    }

    public class LanguageSelectListener implements SelectLanguagePopup.Listener {

        @Override
        public void onLanguageSelected(Language language) {
            // The selection is stored before applyLanguageChange runs, so the service applies the
            // newly chosen language.
            LanguageManager.getInstance().setSelectedLanguage(language);
            getService().applyLanguageChange();
        }

        @Override
        public void onSelectionCancelled() {
            // Cancelling the popup leads to language settings instead of just closing it.
            openLanguageSettings();
        }
    }

    public class EmailExtensionListener implements SelectEmailExtensionPopup.Listener {

        @Override
        public void onExtensionSelected(String ext) {
            // A null extension is ignored. Otherwise the text is committed with the cursor placed
            // after it.
            if (ext != null) {
                getService().getCurrentInputConnection().commitText(ext, 1);
            }
        }
    }
}
