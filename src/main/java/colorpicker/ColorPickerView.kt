package colorpicker

import android.content.Context
import android.util.AttributeSet
import com.skydoves.colorpickerview.listeners.ColorListener

/**
 * The colour wheel of the widget's settings screen.
 */
class ColorPickerView(context: Context, attrs: AttributeSet?) :
    com.skydoves.colorpickerview.ColorPickerView(context, attrs) {

    /** Hears the colours the user picks. */
    fun setColorListener(listener: OnColorSelectedListener) {
        setColorListener(ColorListener { color, fromUser -> if (fromUser) listener.onColorSelected(color) })
    }

    /** Moves the selector onto the colour; with notify the listener hears it as a pick. */
    fun setColor(color: Int, notify: Boolean) {
        try {
            selectByHsvColor(color)
        } catch (e: IllegalAccessException) {
            setInitialColor(color)
        }
        if (notify) fireColorListener(color, true)
    }
}
