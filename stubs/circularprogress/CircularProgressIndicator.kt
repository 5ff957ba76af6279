// Stand-in for the certificate's circular progress view, a third-party widget that no registry
// here serves: it draws its progress as an arc of a circle.
package circularprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var maxProgress = 100.0
        private set
    var progress = 0.0
        private set

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = STROKE
        color = Color.LTGRAY
    }
    private val arc = Paint(track).apply { color = Color.rgb(0x2E, 0x8B, 0x57) }

    fun setMaxProgress(maxProgress: Double) {
        this.maxProgress = maxProgress
        invalidate()
    }

    fun setProgress(progress: Int, maxProgress: Double) {
        this.progress = progress.toDouble()
        this.maxProgress = maxProgress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bounds = RectF(STROKE, STROKE, width - STROKE, height - STROKE)
        canvas.drawOval(bounds, track)
        val sweep = if (maxProgress > 0) (360 * progress / maxProgress).toFloat() else 0f
        canvas.drawArc(bounds, -90f, sweep, false, arc)
    }

    private companion object {
        const val STROKE = 16f
    }
}
