/*
 * Wraps a font file name: two items are equal when their names match, and an item counts as the
 * default when its name equals the default title string resource.
 */
package com.zenrelio.keyboard.font;

import android.content.Context;

import com.zenrelio.keyboard.R;

public class FontItem 
{
  private final String fileName;

  public FontItem(String fileName) 
  {
    this.fileName = fileName;
  }

  public String getFileName() 
  {
    return fileName;
  }

  public boolean isDefaultFont(Context context) 
  {
    // The default entry is recognized by the title resource text, not by a font file.
    return context.getResources().getString(R.string.personalize_default_item_title).equals(fileName);
  }

  @Override
  public boolean equals(Object obj) 
  {
    if (obj == null) 
    {
      return false;
    }
    if (!(obj instanceof FontItem)) 
    {
      return false;
    }
    FontItem other = (FontItem) obj;
    // fileName must not be null here, or equals throws.
    return other.fileName.equals(fileName);
  }
}
