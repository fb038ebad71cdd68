/*
 * Keeps one process-wide font state for the keyboard: the chosen font item, its loaded Typeface
 * and two ints that are passed on to listeners. init must run once before getInstance. The
 * constructor restores the saved font from AppPreferences and loads it in the background with
 * FontLoadTask, whose completion sets the typeface and notifies listeners. applyFont instead loads
 * on the caller's thread, stores the new choice and notifies listeners. The font list is built
 * lazily from a default entry plus each file in the app's private font directory, and it stays
 * cached until cleared.
 */
package com.zenrelio.keyboard.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;

import io.a.a.a.a.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManager 
{

  /**
   * Set once by init. Calling init twice, or getInstance before init, throws
   * IllegalStateException.
   */
  private static FontManager instance;

  public interface FontListener 
  {
    void onFontChanged(boolean changeByUser, int fontSize, int fontStyle);
  }

  private final c<FontListener> listeners = new io.a.a.a.a.a_2<>();

  private final Context appContext;

  private FontItem currentFont;

  private List<FontItem> fontItems;

  /**
   * Starts as the system default until FontLoadTask or applyFont replaces it, so readers may see
   * DEFAULT briefly after startup.
   */
  private Typeface typeface = Typeface.DEFAULT;
  
  private int fontStyle;
  private int fontSize;

  public static void init(Context appContext) 
  {
    if (instance != null) 
    {
      throw new IllegalStateException();
    }
    instance = new FontManager(appContext);
  }

  public static FontManager getInstance() 
  {
    if (instance == null) 
    {
      throw new IllegalStateException();
    }
    return instance;
  }

  private FontManager(Context appContext) 
  {
    // Holding the application context rather than the caller's keeps the singleton from being tied
    // to an activity's lifetime.
    this.appContext = appContext.getApplicationContext();
    this.currentFont = new FontItem(AppPreferences.getInstance().getPersonalizedFont());
    this.fontStyle = AppPreferences.getInstance().getPersonalizedFontId();
    this.fontSize = AppPreferences.getInstance().getPersonalizedFontId();

    // The typeface is read from disk off the main thread. Listeners are later called back with
    // changeByUser set to true.
    new FontLoadTask(currentFont, true).execute();
  }

  public void addListener(FontListener listener) 
  {
    listeners.a(listener);
  }

  public Typeface getTypeface() 
  {
    return typeface;
  }

  public List<FontItem> getFontItems() 
  {
    // Built on first call and cached. clearFontItems drops the cache so that a later call rescans
    // the directory, and reloadFontItems does this at once.
    if (fontItems == null) 
    {
      fontItems = buildDefaultFontList();
    }
    return fontItems;
  }

  public void clearFontItems() 
  {
    fontItems = null;
  }

  public void reloadFontItems() 
  {
    clearFontItems();
    getFontItems();
  }

  public void applyFont(FontItem fontItem, boolean changeByUser, int fontIndex) 
  {
    Typeface typeface;
    boolean success;
    // The default item maps to Typeface.DEFAULT without touching disk. Other items are looked up
    // by file name under files/font.
    if (fontItem.isDefaultFont(appContext)) 
    {
      typeface = Typeface.DEFAULT;
      success = true;
    } 
    else 
    {
      File fontFile = new File(getFontDirectory(), fontItem.getFileName());
      try 
      {
        typeface = Typeface.createFromFile(fontFile);
        success = true;
      } 
      catch (Throwable t) 
      {
        success = false;
        typeface = null;
      }
    }

    if (success) 
    {
      this.currentFont = fontItem;
      this.typeface = typeface;
      this.fontStyle = AppPreferences.getInstance().getPersonalizedFontId();
      this.fontSize = fontIndex;
      AppPreferences.getInstance().setPersonalizedFont(currentFont);
      for (FontListener listener : listeners) 
      {
        listener.onFontChanged(changeByUser, fontSize, fontStyle);
      }
      // The new index is saved only after the listeners have run, and only when the font loaded.
      AppPreferences.getInstance().setPersonalizedFontId(fontIndex);
    }
  }

  public void applyFontFile(File file, int fontIndex) 
  {
    // Only the file's name is kept, so applyFont loads from the font directory. For example, a
    // File named x.ttf at any path resolves to files/font/x.ttf.
    FontItem itemFile = new FontItem(file.getName());
    applyFont(itemFile, true, fontIndex);
  }

  private List<FontItem> buildDefaultFontList()
  {
    List<FontItem> fonts = new ArrayList<>();
    fonts.add(new FontItem(appContext.getResources().getString(R.string.personalize_default_item_title)));
    fonts.addAll(loadFontFiles());
    return fonts;
  }

  private List<FontItem> loadFontFiles()
  {
    List<FontItem> fontItems = new ArrayList<>();
    File fontDirectory = getFontDirectory();
    // listFiles returns null if the directory is missing or unreadable, which yields an empty
    // list.
    File[] fontFiles = fontDirectory.listFiles();

    if (fontFiles != null) 
    {
      for (File fontFile : fontFiles) 
      {
        FontItem fontItem = new FontItem(fontFile.getName());
        fontItems.add(fontItem);
      }
    }
    return fontItems;
  }

  private File getFontDirectory() 
  {
    return new File(appContext.getFilesDir(), "font");
  }

  private class FontLoadTask extends AsyncTask<Void, Void, Boolean> 
  {

    private final FontItem fontItem;

    private boolean notifyListeners;

    private Typeface loadedTypeface;

    public FontLoadTask(FontItem fontItem, boolean notifyListeners) 
    {
      this.fontItem = fontItem;
      this.notifyListeners = notifyListeners;
    }

    @Override
    protected Boolean doInBackground(Void... params) 
    {
      // A task cancelled before it starts returns false, so onFontLoaded changes nothing.
      if (isCancelled()) 
      {
        return false;
      }
      loadedTypeface = null;
      boolean success;
      if (fontItem.isDefaultFont(appContext)) 
      {
        loadedTypeface = Typeface.DEFAULT;
        success = true;
      } 
      else 
      {
        File fontFile = new File(getFontDirectory(), fontItem.getFileName());

        try 
        {
          loadedTypeface = Typeface.createFromFile(fontFile);
          success = true;
        } 
        catch (Throwable t) 
        {
          success = false;
        }
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean result) 
    {
      onFontLoaded(result);
    }

    protected void onFontLoaded(Boolean success) 
    {
      // This runs on the main thread, so typeface is written there. fontSize and fontStyle are
      // read at this moment, not when the task began.
      if (success && !isCancelled()) 
      {
        typeface = loadedTypeface;
        for (FontListener listener : listeners) 
        {
          listener.onFontChanged(notifyListeners, fontSize, fontStyle);
        }
      }
    }
  }

}
