// Stand-in for Firebase Storage's OnProgressListener (not served).
package com.google.firebase.storage

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}
