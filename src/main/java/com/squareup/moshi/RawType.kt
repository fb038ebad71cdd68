package com.squareup.moshi

import java.lang.reflect.Type

/**
 * Returns the raw type of this [Type].
 */
public inline val Type.rawType: Class<*>
  get() = Types.getRawType(this)
