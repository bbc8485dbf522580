// Stand-in for creageek's SegmentedButton (JitPack only): a horizontal RadioGroup whose RadioButton
// children are the segments.
package com.creageek.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

class SegmentedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs) {
    init {
        orientation = HORIZONTAL
    }

    fun onSegmentChecked(onSegmentChecked: (RadioButton) -> Unit) {
        setOnCheckedChangeListener { _, id -> findViewById<RadioButton>(id)?.let(onSegmentChecked) }
    }
}
