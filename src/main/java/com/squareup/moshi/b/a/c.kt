@file:JvmName("c")

package com.squareup.moshi.b.a

import kotlin.Metadata

/**
 * The Metadata annotation type.
 */
private val a: Class<Metadata> = Metadata::class.java

/**
 * Shared marker object.
 */
private val b: Any = Any()

fun a(): Any = b

fun b(): Class<Metadata> = a
