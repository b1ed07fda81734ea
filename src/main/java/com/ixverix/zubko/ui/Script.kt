package com.ixverix.zubko.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ixverix.zubko.data.ScriptType

/**
 * Active script for rendering app text. Default is LATIN (Serbian Latin).
 */
val LocalScript = staticCompositionLocalOf { ScriptType.LATIN }

/** Strings that must stay verbatim regardless of script. */
private val ScriptProtected = setOf("Myobrace")

/**
 * Render a Serbian Latin string in the active script. Anything containing "@"
 * is left untouched. Latin output passes through as-is;
 * Cyrillic output is transliterated.
 */
fun String.toScript(script: ScriptType): String {
    // Latin is the source script, so no conversion is needed.
    if (script == ScriptType.LATIN) return this
    // Strings containing '@', such as addresses, stay in Latin.
    if (contains('@')) return this
    // Matching is done on the trimmed text, so padded protected words also stay verbatim.
    if (trim() in ScriptProtected) return this
    return toCyrillic()
}

/**
 * Serbian Latin → Serbian Cyrillic transliteration (digraphs lj/nj/dž → љ/њ/џ,
 * preserving original case). Unmapped characters (punctuation, digits, spaces)
 * pass through unchanged.
 */
fun String.toCyrillic(): String {
    val out = StringBuilder(length)
    var i = 0
    while (i < length) {
        val c = this[i]
        // Try two-char digraphs first.
        if (i + 1 < length) {
            // Digraphs are checked before single letters so "nj" becomes one letter, not н
            // followed by ј.
            val pair = "${c.lowercaseChar()}${this[i + 1].lowercaseChar()}"
            val digraph = when (pair) {
                "lj" -> 'љ'
                "nj" -> 'њ'
                "dž" -> 'џ'
                else -> null
            }
            if (digraph != null) {
                // Case follows only the first letter, so "Nj" and "NJ" both give Њ.
                out.append(if (c.isUpperCase()) digraph.uppercaseChar() else digraph)
                i += 2
                continue
            }
        }
        val lower = c.lowercaseChar()
        val mapped = when (lower) {
            'a' -> 'а'
            'b' -> 'б'
            'v' -> 'в'
            'g' -> 'г'
            'd' -> 'д'
            'đ' -> 'ђ'
            'e' -> 'е'
            'ž' -> 'ж'
            'z' -> 'з'
            'i' -> 'и'
            'j' -> 'ј'
            'k' -> 'к'
            'l' -> 'л'
            'm' -> 'м'
            'n' -> 'н'
            'o' -> 'о'
            'p' -> 'п'
            'r' -> 'р'
            's' -> 'с'
            't' -> 'т'
            'ć' -> 'ћ'
            'u' -> 'у'
            'f' -> 'ф'
            'h' -> 'х'
            'c' -> 'ц'
            'č' -> 'ч'
            'š' -> 'ш'
            else -> c // unmapped: pass through unchanged
        }
        // Letters with no mapping, such as q, w, x and y, keep their Latin form and case.
        out.append(if (mapped != c) (if (c.isUpperCase()) mapped.uppercaseChar() else mapped) else c)
        i++
    }
    return out.toString()
}

/** Two-argument form of [String.toScript]. */
@JvmName("toScriptOf")
fun toScript(text: String, script: ScriptType): String = text.toScript(script)
