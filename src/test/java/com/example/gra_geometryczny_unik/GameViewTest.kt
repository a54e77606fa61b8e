/*
 * Robolectric tests that drive GameView end to end through the real MainActivity. Taps, key events
 * and the input connection go in, and a recording Canvas captures what onDraw paints as texts,
 * coloured rectangles and counts of paths, lines and points. Time moves by advancing the main
 * looper, either 16 ms per frame or in one jump followed by a single frame. Game objects are put
 * into the view's private lists by reflection, so collisions happen at known moments. Saved high
 * scores are read back from SharedPreferences, and each test starts from a fresh activity made by
 * launch().
 */
package com.example.gra_geometryczny_unik

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameViewTest {
    private lateinit var activity: MainActivity
    private lateinit var view: GameView

    // Płótno, które zapisuje to, co widok rysuje
    private class Screen : Canvas() {
        /**
         * Texts are kept in draw order and each rectangle with its paint colour; other shapes are
         * only counted.
         */
        val texts = mutableListOf<String>()
        val rects = mutableListOf<Pair<RectF, Int>>()
        var paths = 0
        var lines = 0
        var points = 0
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            texts += text
        }
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            rects += RectF(left, top, right, bottom) to paint.color
        }
        override fun drawRect(r: Rect, paint: Paint) {
            rects += RectF(r) to paint.color
        }
        override fun drawPath(path: Path, paint: Paint) {
            paths++
        }
        override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
            lines++
        }
        override fun drawPoint(x: Float, y: Float, paint: Paint) {
            points++
        }
        fun colored(color: Int) = rects.filter { it.second == color }.map { it.first }
        /**
         * single() fails unless exactly one blue rectangle is drawn, so this also checks that
         * there is only one player.
         */
        fun player() = colored(Color.BLUE).single()
    }

    // Tylko onDraw widoku, bez podświetlenia fokusu, które rysuje View.draw
    private fun screen() = Screen().also {
        // onDraw is protected, so it is reached through reflection and draws straight into the
        // recording Screen.
        GameView::class.java.getDeclaredMethod("onDraw", Canvas::class.java).apply { isAccessible = true }.invoke(view, it)
    }

    @Before
    fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        view = activity.findViewById<GameView>(R.id.gameView)!!
    }

    private fun touch(action: Int, x: Float, y: Float) {
        // Down time and event time are both 0 and no meta state is set, so the view sees only the
        // action and the position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    private fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    private val midX get() = view.width / 2f
    private val midY get() = view.height / 2f

    /**
     * These are offsets from the centre where the tests expect each button or field; the menu's
     * Wyniki and the Game Over save use the same point.
     */
    private fun tapNewGame() = tap(midX, midY + 60)
    private fun tapScores() = tap(midX, midY + 210)
    private fun tapSave() = tap(midX, midY + 210)
    private fun tapField() = tap(midX, midY + 80)

    /**
     * Each frame is 16 ms, and idleFor runs every callback that falls due in that span; for
     * example, 156 frames are 2496 ms.
     */
    private fun frames(n: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n))

    // Przesuwa zegar bez klatek pomiędzy i puszcza jedną zaległą klatkę
    private fun jump(ms: Long) {
        // The clock moves first with nothing run, so the idle that follows delivers only the frame
        // that was already due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Prywatny stan widoku: tylko do kładzenia przeszkód i czytania tego, czego nic nie rysuje
    private fun field(name: String): Any =
        GameView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(view)

    @Suppress("UNCHECKED_CAST")
    private fun <T> list(name: String) = field(name) as MutableList<T>

    private fun float(name: String) = field(name) as Float

    private val playerX get() = float("playerX")
    private val playerY get() = float("playerY")

    /**
     * The 60-unit obstacle is shifted by half its size on each axis so it covers the player's
     * position.
     */
    private fun placeObstacleOnPlayer() =
        list<GameView.Obstacle>("obstacles").add(GameView.Obstacle(playerX - 30, playerY - 30, 60f, 0f))

    private fun startGame() {
        tapNewGame()
        // Idling after the tap lets the first frame run before any state is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Gra trwająca podaną liczbę sekund, zakończona przeszkodą na graczu
    private fun playUntilOver(seconds: Long) {
        startGame()
        // Jumping the whole time in one step makes the score equal to the number of seconds, which
        // the Game Over texts check.
        jump(seconds * 1000)
        placeObstacleOnPlayer()
        // This one frame lets the injected obstacle be hit and Game Over be drawn.
        frames(1)
    }

    private fun key(code: Int) {
        // Sent through the activity, so the keys reach whichever view holds focus.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    private val menu = listOf("SPACE SHI(F)T", "Nowa Gra", "Wyniki")

    /**
     * A cyan rectangle is taken as the sign that the nickname field is active.
     */
    private fun typing() = screen().rects.any { it.second == Color.CYAN }

    private fun savedJson() =
        activity.getSharedPreferences("HighScores", Context.MODE_PRIVATE).getString("scores", null)

    @Test
    fun startShowsMenu() {
        val s = screen()
        assertEquals(menu, s.texts)
        // The menu draws exactly two rectangles, blue then red.
        assertEquals(listOf(Color.BLUE, Color.RED), s.rects.map { it.second })
    }

    @Test
    fun newGameCountsWholeSeconds() {
        tapNewGame()
        // 156 frames of 16 ms are 2496 ms, and the expected score of 2 shows that partial seconds
        // are dropped.
        frames(156) // 2,5 s
        val s = screen()
        assertTrue(s.texts.containsAll(listOf("Level 1", "Score: 2")))
    }

    @Test
    fun steeringFollowsFingerAndStopsAtWall() {
        startGame()
        val start = screen().player().centerX()
        touch(MotionEvent.ACTION_DOWN, 100f, midY)
        frames(10)
        // Ten frames moved the player 150 to the left, which is 15 per frame toward the finger.
        assertEquals(start - 150, screen().player().centerX(), 0.01f)
        touch(MotionEvent.ACTION_MOVE, view.width - 100f, midY)
        frames(4)
        // Four frames toward the right gain 60, giving −150 + 60 = −90.
        assertEquals(start - 90, screen().player().centerX(), 0.01f)
        touch(MotionEvent.ACTION_UP, view.width - 100f, midY)
        frames(4)
        // Once the finger lifts, the player stays put.
        assertEquals(start - 90, screen().player().centerX(), 0.01f)
        touch(MotionEvent.ACTION_DOWN, 100f, midY)
        frames(60)
        // Sixty frames would move it 900, but the player stops with its left edge at 20.
        assertEquals(20f, screen().player().left, 0.01f)
    }

    @Test
    fun levelRisesOneStepAFrameByTable() {
        startGame()
        // Niszczyciel i booster dają razem 70 punktów: próg poziomu 6, poniżej progu 7
        list<GameView.Destroyer>("destroyers").add(GameView.Destroyer(playerX - 20, playerY - 20, 40f, 0f))
        list<GameView.Booster>("boosters").add(GameView.Booster(playerX - 20, playerY - 20, 40f, 0f))
        frames(1)
        // Reading one level per frame shows it climbing by one from 2 to 6, then holding at 6.
        val levels = (1..6).map { frames(1); screen().texts.single { it.startsWith("Level") } }
        assertEquals(listOf("Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 6"), levels)
        // At level 6 the view allows at most 10 obstacles and 2 enemies, with a spawn rate of 22.
        assertEquals(listOf(10, 22, 2), listOf("maxObstacles", "obstacleSpawnRate", "maxEnemies").map(::field))
        assertEquals(30f, float("baseObstacleSpeed"), 0f)
    }

    @Test
    fun obstacleOnPlayerEndsGame() {
        playUntilOver(3)
        val s = screen()
        assertTrue(s.texts.containsAll(listOf("Game Over", "Twój wynik: 3")))
        // Game Over must also bring up the soft keyboard for the nickname.
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun enemyFiresEvery90FramesAndItsBulletEndsGame() {
        startGame()
        list<GameView.Enemy>("enemies").add(GameView.Enemy(playerX - 30, 1000f, 60f, 0f))
        frames(89)
        // Drawn lines stand for bullets: there are none for 89 frames and one at frame 90.
        assertEquals(0, screen().lines)
        frames(1)
        assertEquals(1, screen().lines)
        frames(40)
        // Within 40 more frames the bullet reaches the player.
        assertTrue(screen().texts.contains("Game Over"))
    }

    @Test
    fun boosterSlowsObstaclesAndEasesBack() {
        startGame()
        list<GameView.Booster>("boosters").add(GameView.Booster(playerX - 20, playerY - 20, 40f, 0f))
        frames(1)
        jump(500)
        // Half a second after the pickup, the 20 points show with a floating +20 and a five-second
        // countdown, and the obstacle speed is 7.5.
        assertTrue(screen().texts.containsAll(listOf("Score: 20", "+20", "SLOW FOR: 5")))
        assertEquals(7.5f, float("currentObstacleSpeed"), 0.01f)
        // Three seconds after the pickup the speed is down to 5 and the +20 label is gone.
        jump(2500)
        assertEquals(5f, float("currentObstacleSpeed"), 0f)
        assertFalse(screen().texts.contains("+20"))
        jump(2500)
        // Poziom 3 (wynik 25): w połowie powrotu z 5 do prędkości 15
        assertEquals(10f, float("currentObstacleSpeed"), 0.01f)
        // 600 ms more completes the return to 15, and the countdown text disappears.
        jump(600)
        assertEquals(15f, float("currentObstacleSpeed"), 0f)
        assertFalse(screen().texts.any { it.startsWith("SLOW FOR") })
    }

    @Test
    fun destroyerClearsHazardsWithParticles() {
        startGame()
        // Three hazards of different kinds lie away from the player, and the destroyer on the
        // player clears them all.
        list<GameView.Obstacle>("obstacles").add(GameView.Obstacle(100f, 100f, 60f, 0f))
        list<GameView.Enemy>("enemies").add(GameView.Enemy(300f, 100f, 60f, 0f))
        list<GameView.Bullet>("bullets").add(GameView.Bullet(500f, 100f, 10f, 0f))
        list<GameView.Destroyer>("destroyers").add(GameView.Destroyer(playerX - 20, playerY - 20, 40f, 0f))
        frames(2)
        val s = screen()
        // No red rectangles, paths or lines remain, so none of the hazards is drawn.
        assertEquals(0, s.colored(Color.RED).size + s.paths + s.lines)
        // The cleared hazards leave 150 particle points in total.
        assertEquals(60 + 90, s.points)
        assertTrue(s.texts.containsAll(listOf("Score: 50", "+50")))
    }

    @Test
    fun nicknameTypingByKeys() {
        playUntilOver(1)
        assertTrue(typing())
        // Twelve presses show only ten letters, so the nickname is capped at ten characters.
        repeat(12) { key(KeyEvent.KEYCODE_A) }
        assertTrue(screen().texts.contains("aaaaaaaaaa"))
        // Delete leaves nine letters, and Enter then ends typing, so the next B is ignored.
        key(KeyEvent.KEYCODE_DEL)
        key(KeyEvent.KEYCODE_ENTER)
        assertFalse(typing())
        key(KeyEvent.KEYCODE_B)
        assertTrue(screen().texts.contains("aaaaaaaaa"))
        // Tapping the field resumes typing, and B is appended to the nine letters.
        tapField()
        key(KeyEvent.KEYCODE_B)
        assertTrue(screen().texts.contains("aaaaaaaaab"))
        // Back is handled before the input method and ends typing.
        view.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(typing())
    }

    @Test
    fun gameOverTakesFocusInTouchMode() {
        // Na urządzeniu okno w trybie dotyku nie daje widokowi fokusu
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        // Relaunching after touch mode is set builds the activity under that mode.
        launch()
        playUntilOver(1)
        key(KeyEvent.KEYCODE_A)
        assertTrue(screen().texts.contains("a"))
    }

    @Test
    fun softKeyboardTextReachesNickname() {
        playUntilOver(2)
        // Committed text applies only once the looper runs, which is why the idle follows.
        view.onCreateInputConnection(EditorInfo())!!.commitText("A", 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen().texts.contains("A"))
        tapSave()
        assertEquals("""[{"nickname":"A","score":2}]""", savedJson())
    }

    @Test
    fun saveStoresScoresHighestFirst() {
        playUntilOver(2)
        key(KeyEvent.KEYCODE_X)
        tapSave()
        assertEquals(menu, screen().texts)
        // A game saved without typing stores the default nickname Gracz, and the list is ordered
        // highest score first.
        playUntilOver(5)
        tapSave()
        assertEquals("""[{"nickname":"Gracz","score":5},{"nickname":"x","score":2}]""", savedJson())
    }

    @Test
    fun saveKeepsTopTen() {
        // Eleven games are saved, and since ten are kept, one of the two scores of 1 is dropped.
        for (seconds in listOf(3L, 1, 4, 1, 5, 9, 2, 6, 5, 3, 5)) {
            playUntilOver(seconds)
            tapSave()
        }
        val kept = Regex("\"score\":(\\d+)").findAll(savedJson()!!).map { it.groupValues[1].toInt() }.toList()
        assertEquals(listOf(9, 6, 5, 5, 5, 4, 3, 3, 2, 1), kept)
    }

    @Test
    fun scoresScreenListsAndGoesBack() {
        playUntilOver(1)
        tapSave()
        playUntilOver(4)
        tapSave()
        tapScores()
        val s = screen()
        assertTrue(s.texts.containsAll(listOf("Najlepsze wyniki", "1. Gracz: 4", "2. Gracz: 1", "Wstecz")))
        // The Wstecz button sits 140 above the bottom edge, and tapping it returns to the menu.
        tap(midX, view.height - 140f)
        assertEquals(menu, screen().texts)
    }

    @Test
    fun scoresAreKeptAfterRestart() {
        playUntilOver(7)
        key(KeyEvent.KEYCODE_Q)
        tapSave()
        // A new activity reads the scores saved by the previous one.
        launch()
        tapScores()
        assertTrue(screen().texts.contains("1. q: 7"))
    }
}
