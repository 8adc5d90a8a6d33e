package asynctask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs doInBackground on Dispatchers.IO, with onPreExecute before it and onPostExecute after it,
 * both on Dispatchers.Main.
 */
abstract class AsyncTask<Input, Output>() {
    private var job: Job? = null

    abstract fun doInBackground(vararg input: Input): Output
    open fun onPreExecute() {}
    open fun onPostExecute(o: Output) {}

    private suspend fun callAsync(scope: CoroutineScope, input: Array<out Input>) {
        val result: Output = withContext(Dispatchers.IO) {
            doInBackground(*input)
        }
        // This is launched as a new coroutine in scope, not as a child of job, so cancel() after
        // the background work ends does not stop onPostExecute.
        scope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }

    /**
     * Cancels the task if it's currently in progress.
     */
    fun cancel() {
        job?.cancel()
    }

    /**
     * Execute the task asynchronously in the specified [scope].
     *
     * @param [scope] The coroutine scope in which to launch the task.
     */
    fun execute(scope: CoroutineScope, vararg input: Input) {
        // Each call replaces job, so cancel() and the state queries only see the latest run.
        job = scope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(scope, input)
        }
    }

    /**
     * Execute the task asynchronously in GlobalScope.
     */
    fun execute(vararg input: Input) {
        execute(GlobalScope, *input)
    }

    /**
     * Returns `true` if the task is currently in progress, `false` otherwise.
     */
    fun isActive(): Boolean {
        // Before any execute, job is null and every state query returns false.
        return job?.isActive ?: false
    }

    /**
     * Returns `true` if the task has been completed (either successfully or with an error), `false` otherwise.
     */
    fun isCompleted(): Boolean {
        return job?.isCompleted ?: false
    }

    /**
     * Returns `true` if the task has been canceled, `false` otherwise.
     */
    fun isCanceled(): Boolean {
        return job?.isCancelled ?: false
    }
}
