/*
 * Holds one process-wide language list and selection, backed by AppPreferences. init must run once
 * before getInstance, and setSettings or getLanguages must run before setLanguageEnabled, since
 * they create the list it walks. The list is seeded with three built-in layouts whose enabled
 * flags mirror the installed languages, matched by id. Selection changes and changes to the
 * installed-languages preference are passed on to the listeners.
 */
package com.zenrelio.keyboard.language;

import android.content.Context;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.settings.languages.LanguagesFragment;

import io.a.a.a.a.c;

import java.util.ArrayList;
import java.util.List;

public class LanguageManager implements AppPreferences.PreferenceChangeCallback 
{
   public interface LanguageListener 
   {
     void onSelectedLanguageChanged();
     void onLanguagesInstalledChanged();
  }

  /**
   * Set once by init; a second init, or getInstance before init, throws IllegalStateException.
   */
  private static LanguageManager instance;

  private final c<LanguageListener> listeners = new io.a.a.a.a.a_2<>();

  private final Context appContext;
  private LanguagesFragment languageSettings;
  public static final String TAG = "com.zenrelio.keyboard.h.b";

  private Language selectedLanguage;
  private ArrayList<Language> languages;
  private boolean allowMultiple;

  public static void init(Context appContext) 
  {
    if (instance != null) 
    {
      throw new IllegalStateException();
    }
    instance = new LanguageManager(appContext);
  }

  public static LanguageManager getInstance() 
  {
    if (instance == null) 
    {
      throw new IllegalStateException();
    }
    return instance;
  }

  private LanguageManager(Context appContext) 
  {
    // Keeps the application context so the singleton holds no Activity.
    this.appContext = appContext.getApplicationContext();
  }

  public void addListener(LanguageListener listener) 
  {
    listeners.a(listener);
  }

  public void setSettings(LanguagesFragment settings, boolean multiAllowed) 
  {
    languageSettings = settings;
    // Reuses an existing list, and refreshLanguages then leaves a non-empty list untouched.
    if (languages == null)
      languages = new ArrayList<Language>();
    allowMultiple = multiAllowed;
    refreshLanguages();
  }

  public List<Language> getAvailableLanguages()
  {
    return AppPreferences.getInstance().getInstalledLanguages();
  }

  public void setLanguageEnabled(Language nl, boolean enabled)
  {
    for (int i = 0; i < languages.size(); i++){
      // Matches by id, skipping pairs where either id is null, and mirrors each match into the
      // installed list in AppPreferences.
      if(nl.getId() != null && languages.get(i).getId() != null){
        if(nl.getId().equals(languages.get(i).getId())){
          languages.get(i).setEnabled(enabled);
          if (enabled)
            AppPreferences.getInstance().addInstalledLanguage(nl);
          else
            AppPreferences.getInstance().removeInstalledLanguage(nl);
        }
      }
    }
  }

  private void refreshLanguages()
  {
    // the keyboard's built-in layouts; the installed ones are the active ones
    if (!languages.isEmpty())
      return;
    List<Language> installed = getAvailableLanguages();
    for (Language builtIn : new Language[] {
        new Language("Türkçe (QWERTY)", "Türkçe", "tr_Q", true, false),
        new Language("Türkçe (Turkish)", "Türkçe", "tr", true, false),
        new Language("English (QWERTY)", "English", "en_US", true, false)})
    {
      // contains relies on Language.equals, so an installed entry with the same id, such as tr_Q,
      // enables the layout.
      builtIn.setEnabled(installed.contains(builtIn));
      languages.add(builtIn);
    }
  }

  public List<Language> getLanguages()
  {
    // Falls back to the saved list, then to an empty one, before seeding the built-ins.
    if (languages == null)
      languages = AppPreferences.getInstance().getLanguagesList();
    if (languages == null)
      languages = new ArrayList<Language>();
    refreshLanguages();
    return languages;
  }

  public Language getSelectedLanguage()
  {
    selectedLanguage = AppPreferences.getInstance().getSelectedLanguage();
    // Reads the saved selection on each call and replaces it with the first installed language
    // when its id is not installed; the installed list must not be empty, or get(0) throws.
    if(!getAvailableLanguages().contains(selectedLanguage)){
        selectedLanguage = getAvailableLanguages().get(0);
    }
    if(selectedLanguage == null){
      selectedLanguage = getAvailableLanguages().get(0);
    }
    return selectedLanguage;
  }

  public void setSelectedLanguage(Language selectedLanguage) 
  {
    // Saved before notifying, so listeners that read the selection see the new value.
    this.selectedLanguage = selectedLanguage;
    AppPreferences.getInstance().setSelectedLanguage(this.selectedLanguage);
    for (LanguageListener listener : listeners) 
    {
      listener.onSelectedLanguageChanged();
    }
  }

  @Override
  public void onPreferenceChanged(int key) 
  {
    // Other preference keys are ignored.
    if (key == R.string.pref_key_languages_installed) 
    {
      for (LanguageListener listener : listeners) 
      {
        listener.onLanguagesInstalledChanged();
      }
    }
  }

}
