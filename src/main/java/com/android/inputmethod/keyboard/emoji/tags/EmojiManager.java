/*
 * Holds one eagerly created shared instance that exposes an ordered array of category icon
 * drawables. A static helper flattens a parsed emoji specification into a single list, keeping
 * both the category order and each category's item order.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import com.zenrelio.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager {

    private static EmojiManager sInstance = new EmojiManager();

    private EmojiManager(){}

    public static EmojiManager getInstance() {
        return sInstance;
    }



    public int[] categoryIcons = {
            R.drawable.emoji_recents,
            R.drawable.emoji_people,
            R.drawable.emoji_nature,
            R.drawable.emoji_food,
            R.drawable.emoji_places,
            R.drawable.emoji_activity,
            R.drawable.emoji_objects,
            R.drawable.emoji_symbols,
            R.drawable.emoji_flag
    };

    
    public static List<SpecificationLDML.EmojiCategory.EmojiModel> getAllEmojis(SpecificationLDML ldml){
        List<SpecificationLDML.EmojiCategory.EmojiModel> models = new ArrayList<>();
        // Needs a non-null specification whose category list and item lists are all non-null. For
        // two categories of 3 and 2 items, the result holds 5 models.
        for(SpecificationLDML.EmojiCategory category : ldml.mCategories) {
            models.addAll(category.mItems);
        }
        return models;
    }
    
    
    
}
