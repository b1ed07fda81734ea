/*
 * Two choices of writing script: the Latin or Cyrillic alphabet.
 */
package com.ixverix.zubko.data

enum class ScriptType { LATIN, CYRILLIC }
