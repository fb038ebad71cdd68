/*
 * Jackson binding for the emoji specification: an identity block plus categories, each holding
 * emoji items mapped to public fields. Items derive a tag list and a display string on demand.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SpecificationLDML {

    @JsonProperty("identity")
    public Identity mIdentity;

    public static class Identity {
        @JsonProperty("version")
        public String mVersion;

        @JsonProperty("language")
        public String mLanguage;
    }

    public static class EmojiCategory {
        @JsonProperty("name")
        public String mName;

        @JsonProperty("items")
        public List<EmojiModel> mItems;

        public static class EmojiModel {
            @JsonProperty("category")
            public String mCategory;
            @JsonProperty("tags")
            public String mTagString;
            @JsonProperty("tts")
            public String mTextToSpeach;
            @JsonProperty("cp")
            public String mEmoji;

            /**
             * Splits on runs of semicolons with any surrounding whitespace: "a ; b;;c" gives [a,
             * b, c], while a leading separator leaves an empty first tag.
             */
            protected final Pattern SPLIT_REGEX = Pattern.compile("\\s*(;\\s*)+");
            protected List<String> mTags = null;

            public final List<String> getTags() {
                // Parsed once and cached; the list is fixed-size, and mTagString must be non-null
                // on the first call.
                if (mTags == null) {
                    mTags = Arrays.asList(SPLIT_REGEX.split(mTagString));
                }
                return mTags;
            }

            public final String getEmoji() {
                // Drops the first and last characters, so "xABy" yields "AB"; values shorter than
                // two characters throw.
                return mEmoji.substring(1, mEmoji.length() - 1);
            }
        }
    }

    @JsonProperty("categories")
    public List<EmojiCategory> mCategories;
}
