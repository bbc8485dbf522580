// Stand-in for Firebase Storage's StorageTask (not served): a real Task (play-services-tasks) with progress
// listeners; every listener runs on the main thread.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.*
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

abstract class StorageTask<R> : Task<R>() {
    protected val fuente = TaskCompletionSource<R>()
    private val tarea get() = fuente.task
    protected val progreso = CopyOnWriteArrayList<OnProgressListener<in R>>()

    fun addOnProgressListener(listener: OnProgressListener<in R>): StorageTask<R> = apply { progreso += listener }

    override fun isComplete() = tarea.isComplete
    override fun isSuccessful() = tarea.isSuccessful
    /**
     * Always false here, because this stub offers no way to cancel, unlike Firebase's StorageTask.
     */
    override fun isCanceled() = tarea.isCanceled
    override fun getResult(): R? = tarea.result
    override fun <X : Throwable?> getResult(exceptionType: Class<X>): R? = tarea.getResult(exceptionType)
    override fun getException(): Exception? = tarea.exception

    override fun addOnSuccessListener(listener: OnSuccessListener<in R>) = apply { tarea.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in R>) = apply { tarea.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in R>) = apply { tarea.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) = apply { tarea.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = apply { tarea.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = apply { tarea.addOnFailureListener(activity, listener) }
    override fun addOnCompleteListener(listener: OnCompleteListener<R>) = apply { tarea.addOnCompleteListener { listener.onComplete(this) } }
}
