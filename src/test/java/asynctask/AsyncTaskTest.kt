/*
 * Checks that an AsyncTask runs onPreExecute, then doInBackground off the main looper, then
 * onPostExecute with the result, in that order. The test idles the main looper itself while
 * polling, for up to five seconds, so the posted result can run.
 */
package asynctask

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import android.os.Looper

/** The screens' background loads: work off the main thread, result back on it. */
@RunWith(RobolectricTestRunner::class)
class AsyncTaskTest {
    @Test
    fun runsInBackgroundAndDeliversOnMain() {
        val seen = mutableListOf<String>()
        val task = object : AsyncTask<String, Int>() {
            override fun onPreExecute() { seen += "pre" }
            override fun doInBackground(vararg input: String): Int {
                // A background step that runs on the main looper records "bg-on-main" instead,
                // which fails the ordered list check.
                seen += if (Looper.myLooper() == Looper.getMainLooper()) "bg-on-main" else "bg"
                // The inputs "2" and "3" sum to 5, which onPostExecute records as "post:5".
                return input.sumOf { it.toInt() }
            }
            override fun onPostExecute(o: Int) { seen += "post:$o" }
        }
        task.execute("2", "3")
        val deadline = System.currentTimeMillis() + 5000
        while (!seen.contains("post:5") && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(listOf("pre", "bg", "post:5"), seen)
        assertTrue(task.isCompleted())
    }
}
