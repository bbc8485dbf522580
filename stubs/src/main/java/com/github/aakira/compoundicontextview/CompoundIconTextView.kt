// Stand-in for aakira's CompoundIconTextView (not served): a TextView whose icon is its compound drawable
// (android:drawableStart/Left/Top/... in the layout).
package com.github.aakira.compoundicontextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class CompoundIconTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
