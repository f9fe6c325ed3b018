/*
 * Maps 0 to "A", 1 to "B" and onward by character code.
 */
package com.belrenor.fitness.findarun.activity

object LetterUtil {
    fun indexToLetter(index: Int): String {
        return (65 + index).toChar().toString()
    }
}
