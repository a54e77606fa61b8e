package com.example.gra_geometryczny_unik

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameViewTest {
    private lateinit var activity: MainActivity
    private lateinit var view: GameView

    // Płótno, które zapisuje to, co widok rysuje
    private class Screen : Canvas() {
        val texts = mutableListOf<String>()
        val rects = mutableListOf<Pair<RectF, Int>>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text
        }
        override fun drawRect(r: Rect, paint: Paint) {
            rects += RectF(r) to paint.color
        }
    }

    // Tylko onDraw widoku, bez podświetlenia fokusu, które rysuje View.draw
    private fun screen() = Screen().also {
        GameView::class.java.getDeclaredMethod("onDraw", Canvas::class.java).apply { isAccessible = true }.invoke(view, it)
    }

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        view = activity.findViewById<GameView>(R.id.gameView)!!
    }

    @Test
    fun startShowsMenu() {
        val s = screen()
        assertEquals(listOf("SPACE SHI(F)T", "Nowa Gra", "Wyniki"), s.texts)
        assertEquals(listOf(Color.BLUE, Color.RED), s.rects.map { it.second })
    }
}
