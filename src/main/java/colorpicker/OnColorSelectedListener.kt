/*
 * Single-method callback handed each colour the user picks, as an int.
 */
package colorpicker

fun interface OnColorSelectedListener {
    fun onColorSelected(color: Int)
}
