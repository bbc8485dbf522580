// Stand-in for RMSwitch (com.rm:rmswitch, JitPack only): a plain switch that keeps its checked state.
package com.rm.rmswitch

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

class RMSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs)
