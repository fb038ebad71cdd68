/*
 * Declares the single request: the locale becomes the file name, so "en" asks for path /en.json.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EmojiTagsService {

    @GET("{lang}.json")
    Call<SpecificationLDML> getLdml(@Path("lang") String lang);
}
