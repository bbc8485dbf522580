package mx.valrofen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.SampleData
import java.io.File
import java.time.Duration

/**
 * The host's part only: starts the app at MainActivity under Robolectric with the stand-ins loaded
 * from the sample data, follows each screen the app starts, prints its class and visible texts and
 * saves a screenshot of it. It clicks nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Host {
    @Test
    fun run() {
        SampleData.load()
        val out = File(System.getProperty("host.out", "target/screens")).apply { mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName("mx.valrofen", MainActivity::class.java.name)
        var n = 0
        while (intent != null && n < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            val looper = shadowOf(Looper.getMainLooper())
            looper.idle()
            n++
            show(activity, File(out, "$n-${cls.simpleName}.png"))
            looper.idleFor(Duration.ofSeconds(6))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("== screen: ${activity.javaClass.name}")
        texts(root).forEach { println("   $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${png.absolutePath}")
        }
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
