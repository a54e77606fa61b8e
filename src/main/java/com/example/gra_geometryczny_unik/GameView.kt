package com.example.gra_geometryczny_unik

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.random.Random

/**
 * This one view holds the whole game: state, the frame loop, drawing, touch and key input, and
 * high score storage.
 */
class GameView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var isGameOver = false
    private var score = 0L
    private var savedScore = 0L
    private var gameState = GameState.MENU

    // Parametry gracza
    private var playerX = 0f
    private var playerY = 0f
    private val playerSize = 50f
    private val playerPaint = Paint().apply { color = Color.BLUE }
    private val playerMoveSpeed = 15f // Predkosc ruchu gracza

    // Parametry scian pionowych
    private val wallWidth = 20f
    private val wallPaint = Paint().apply { color = Color.DKGRAY }

    // Parametry przeszkod pionowych
    private val obstacles = mutableListOf<Obstacle>()
    // Lista przeciwnikow
    private val enemies = mutableListOf<Enemy>()
    // Lista pociskow
    private val bullets = mutableListOf<Bullet>()
    // Lista boosterow
    private var boosters = mutableListOf<Booster>()
    // Lista niszczycieli
    private var destroyers = mutableListOf<Destroyer>()
    // Lista czasteczek
    private val particles = mutableListOf<Particle>()
    /**
     * These defaults match level 1. update overwrites them every frame from the level table.
     */
    private var maxObstacles = 3 // Domyślna wartość
    private var obstacleSpawnRate = 60 // Domyślna wartość
    private var baseObstacleSpeed = 10f // Domyślna wartość
    private var currentObstacleSpeed = baseObstacleSpeed // Aktualna prędkość przeszkód
    private var obstacleSpawnTimer = 0 // Zmienna do kontrolowania czasu tworzenia przeszkód
    private var maxEnemies = 0 // Maksymalna liczba przeciwników

    // Parametry ruchu gracza (dotykowe)
    private var playerMoveDirection = 0f // -1f dla ruchu w lewo, 1f dla ruchu w prawo, 0f dla braku ruchu
    private val obstaclePaint = Paint().apply { color = Color.RED }
    private val boosterPaint = Paint().apply { color = Color.GREEN }
    private val destroyerPaint = Paint().apply { color = Color.CYAN }
    private val enemyPaint = Paint().apply { // Paint dla przeciwników
        color = Color.YELLOW
        style = Paint.Style.FILL
    }
    private val bulletPaint = Paint().apply { // Paint dla pocisków
        color = Color.YELLOW
        strokeWidth = 5f
    }
    private var currentLevel = 1 // Aktualny poziom gry
    private val levelPaint = Paint().apply { // Paint dla numeru poziomu
        color = Color.GREEN
        textSize = 50f
        textAlign = Paint.Align.LEFT
    }
    private var boosterActiveTime: Long = 0L // Czas aktywacji boostera
    private val boosterDuration = 5000L // 5 sekund w milisekundach
    private val boosterCountdownPaint = Paint().apply {
        color = Color.CYAN // Jasnoniebieski kolor
        textSize = 80f // Duży rozmiar czcionki
        textAlign = Paint.Align.CENTER
    }
    private var levelSpeedWhenBoosterStarts = 0f // Prędkość poziomu w momencie aktywacji boostera

    // Czas rozpoczecia gry
    private var startTime: Long = System.currentTimeMillis()

    // Paint dla wyniku (statyczny)
    private val scorePaint = Paint().apply {
        color = Color.WHITE
        textSize = 50f
        textAlign = Paint.Align.RIGHT
    }
    private var bonusScore = 0L // Aktualny bonusowy wynik
    private var bonusMessage: String? = null // Przechowuje bieżącą wiadomość bonusową
    private var bonusMessageTime: Long = 0 // Czas wyświetlenia wiadomości bonusowej
    private val bonusMessagePaint = Paint().apply {
        color = Color.CYAN
        textSize = 50f
        textAlign = Paint.Align.CENTER
    }
    private val bonusMessageDuration = 1000L // Czas wyświetlania wiadomości bonusowej (1 sekunda)

    /**
     * This is kept sorted highest first and capped at 10 by saveHighScore.
     */
    private val highScores = mutableListOf<ScoreEntry>() // Lista najlepszych wyników
    data class ScoreEntry(val nickname: String, val score: Long) // Struktura danych dla wyniku

    private val highScorePaint = Paint().apply {
        color = Color.WHITE
        textSize = 40f // Mniejszy rozmiar czcionki
        textAlign = Paint.Align.CENTER
    }

    // Paint dla stanu GAME_OVER
    private val gameOverPaint = Paint().apply {
        color = Color.WHITE
        textSize = 120f // Duży rozmiar czcionki
        textAlign = Paint.Align.CENTER
    }

    /**
     * This flag drives whether the view acts as a text editor and gets an input connection. It is
     * set when the game ends or the field is tapped, and cleared by Enter, Back, saving or a new
     * game.
     */
    private var isTypingNickname = false // Flaga do sterowania widocznością klawiatury
    private var isNicknameInputActive = false // Flaga określająca, czy input nicku jest aktywny
    private var nickname = "" // Pole do wpisywania nicku
    private val nicknameInputPaint = Paint().apply {
        color = Color.GRAY // Kolor pola do wpisywania nicku
    }
    private val nicknameInputActivePaint = Paint().apply { // Paint dla aktywnego inputu
        color = Color.CYAN // Jasnoniebieski kolor
    }
    private val nicknameTextPaint = Paint().apply {
        color = Color.WHITE
        textSize = 50f
        textAlign = Paint.Align.CENTER
    }

    private enum class GameState {
        MENU,
        PLAYING,
        GAME_OVER,
        SCORES
    }

    // Główna pętla gry
    private val gameLoop: Runnable by lazy {
        // The loop reposts itself only while playing and not over, so a game over stops it.
        // resetGame must post it again, and nothing else restarts it.
        object : Runnable {
            override fun run() {
                if (!isGameOver && gameState == GameState.PLAYING) {
                    update()
                    invalidate()
                    postDelayed(this, 16) // ~60 FPS
                }
            }
        }
    }

    /**
     * The loop is posted here while the state is still MENU, so its first run exits at once;
     * frames only start once resetGame posts it again.
     */
    init {
        loadHighScores() // Wczytaj najlepsze wyniki przy starcie gry
        post(gameLoop)
    }

    /**
     * This runs once per frame, only while playing. Score and level are computed before spawning
     * and movement, so both use this frame's speed and limits.
     */
    private fun update() {
        // Aktualizacja wyniku na podstawie czasu gry
        val currentTime = System.currentTimeMillis()
        val elapsedTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime - startTime)
        // Only whole seconds of play count, plus bonuses. For example, 12.7 s with one booster
        // taken gives 12 + 20 = 32.
        score = elapsedTimeSeconds + bonusScore // Dodajemy bonusowy wynik

        // Aktualizacja pozycji gracza na podstawie kierunku ruchu
        playerX += playerMoveDirection * playerMoveSpeed

        // Ograniczenie ruchu gracza do obszaru między ścianami
        playerX = playerX.coerceIn(
            wallWidth + playerSize / 2,
            width - wallWidth - playerSize / 2
        )

        // Sprawdzanie kolizji gracza ze ścianami
        if (playerX - playerSize / 2 < wallWidth || playerX + playerSize / 2 > width - wallWidth) {
            endGame()
        }

        // Aktualizacja poziomu gry na podstawie wyniku
        if (score >= 10 && currentLevel == 1) {
            // Each frame can raise the level by at most one step, because every branch also checks
            // the current level. A +50 bonus that crosses several thresholds at once therefore
            // climbs one level per frame, about 16 ms apart.
            currentLevel = 2
        } else if (score >= 20 && currentLevel == 2) {
            currentLevel = 3
        } else if (score >= 35 && currentLevel == 3) {
            currentLevel = 4
        } else if (score >= 50 && currentLevel == 4) {
            currentLevel = 5
        } else if (score >= 70 && currentLevel == 5) {
            currentLevel = 6
        } else if (score >= 95 && currentLevel == 6) {
            currentLevel = 7
        } else if (score >= 125 && currentLevel == 7) {
            currentLevel = 8
        } else if (score >= 160 && currentLevel == 8) {
            currentLevel = 9
        } else if (score >= 200 && currentLevel == 9) {
            currentLevel = 10
        } else if (score >= 250 && currentLevel == 10) {
            currentLevel = 11
        } else if (score >= 300 && currentLevel == 11) {
            currentLevel = 12
        } else if (score >= 360 && currentLevel == 12) {
            currentLevel = 13
        } else if (score >= 430 && currentLevel == 13) {
            currentLevel = 14
        } else if (score >= 510 && currentLevel == 14) {
            currentLevel = 15
        } else if (score >= 600 && currentLevel == 15) {
            currentLevel = 16
        } else if (score >= 700 && currentLevel == 16) {
            currentLevel = 17
        } else if (score >= 820 && currentLevel == 17) {
            currentLevel = 18
        } else if (score >= 950 && currentLevel == 18) {
            currentLevel = 19
        } else if (score >= 1100 && currentLevel == 19) {
            currentLevel = 20
        }

        // Aktualizacja parametrów gry na podstawie aktualnego poziomu
        when (currentLevel) {
            // Every frame rewrites these values from the level table, so any change made elsewhere
            // lasts only until the next update. Spawn rates are counted in frames: at the 16 ms
            // delay, 60 is about one second and 4 is about 64 ms.
            1 -> {
                maxObstacles = 3
                obstacleSpawnRate = 60
                baseObstacleSpeed = 10f
                maxEnemies = 0 // Brak przeciwników na poziomie 1
            }
            2 -> {
                maxObstacles = 4
                obstacleSpawnRate = 50
                baseObstacleSpeed = 12f
                maxEnemies = 0 // Brak przeciwników na poziomie 2
            }
            3 -> {
                maxObstacles = 5
                obstacleSpawnRate = 40
                baseObstacleSpeed = 15f
                maxEnemies = 0 // Brak przeciwników na poziomie 3
            }
            4 -> {
                maxObstacles = 6
                obstacleSpawnRate = 30
                baseObstacleSpeed = 20f
                maxEnemies = 0 // Brak przeciwników na poziomie 4
            }
            5 -> {
                maxObstacles = 8
                obstacleSpawnRate = 25
                baseObstacleSpeed = 25f
                maxEnemies = 1 // Pierwszy przeciwnik
            }
            6 -> {
                maxObstacles = 10
                obstacleSpawnRate = 22
                baseObstacleSpeed = 30f
                maxEnemies = 2
            }
            7 -> {
                maxObstacles = 12
                obstacleSpawnRate = 20
                baseObstacleSpeed = 35f
                maxEnemies = 3
            }
            8 -> {
                maxObstacles = 15
                obstacleSpawnRate = 18
                baseObstacleSpeed = 40f
                maxEnemies = 4
            }
            9 -> {
                maxObstacles = 18
                obstacleSpawnRate = 16
                baseObstacleSpeed = 45f
                maxEnemies = 5
            }
            10 -> {
                maxObstacles = 20
                obstacleSpawnRate = 14
                baseObstacleSpeed = 50f
                maxEnemies = 6
            }
            11 -> {
                maxObstacles = 22
                obstacleSpawnRate = 13
                baseObstacleSpeed = 55f
                maxEnemies = 7
            }
            12 -> {
                maxObstacles = 25
                obstacleSpawnRate = 12
                baseObstacleSpeed = 60f
                maxEnemies = 8
            }
            13 -> {
                maxObstacles = 28
                obstacleSpawnRate = 11
                baseObstacleSpeed = 65f
                maxEnemies = 9
            }
            14 -> {
                maxObstacles = 32
                obstacleSpawnRate = 10
                baseObstacleSpeed = 70f
                maxEnemies = 10
            }
            15 -> {
                maxObstacles = 36
                obstacleSpawnRate = 9
                baseObstacleSpeed = 75f
                maxEnemies = 11 // Maksymalna liczba przeciwników
            }
            16 -> {
                maxObstacles = 40
                obstacleSpawnRate = 8
                baseObstacleSpeed = 80f
                maxEnemies = 11
            }
            17 -> {
                maxObstacles = 45
                obstacleSpawnRate = 7
                baseObstacleSpeed = 85f
                maxEnemies = 11
            }
            18 -> {
                maxObstacles = 50
                obstacleSpawnRate = 6
                baseObstacleSpeed = 90f
                maxEnemies = 11
            }
            19 -> {
                maxObstacles = 55
                obstacleSpawnRate = 5
                baseObstacleSpeed = 95f
                maxEnemies = 11
            }
            20 -> {
                maxObstacles = 60
                obstacleSpawnRate = 4
                baseObstacleSpeed = 100f
                maxEnemies = 11
            }
        }


        // Obsługa boostera spowalniającego
        val boosterSlowSpeed = 5f // Prędkość podczas działania boostera
        val transitionDuration = 1000L // Czas trwania przejścia (1 sekunda)
        val currentSpeed = if (boosterActiveTime > 0) {
            boosterSlowSpeed // Prędkość podczas działania boostera
        } else {
            baseObstacleSpeed // Prędkość normalna
        }

        // The slow-down runs in three phases measured from pickup: 0–1000 ms eases in, up to 5000
        // ms holds at 5, and 5000–6000 ms eases back to the current level speed. After that the
        // booster is cleared.
        if (boosterActiveTime > 0) {
            val elapsedTime = System.currentTimeMillis() - boosterActiveTime
            if (elapsedTime < transitionDuration) {
                // Przejście z normalnej prędkości na boostera
                val progress = elapsedTime.toFloat() / transitionDuration
                // This blends linearly from the speed captured at pickup. For example, from 30 at
                // 500 ms it gives 30 + (5 − 30) × 0.5 = 17.5.
                currentObstacleSpeed = levelSpeedWhenBoosterStarts + (currentSpeed - levelSpeedWhenBoosterStarts) * progress
            } else if (elapsedTime < boosterDuration) {
                // Trwanie boostera
                currentObstacleSpeed = currentSpeed
            } else if (elapsedTime < boosterDuration + transitionDuration) {
                // Przejście z boostera na normalną prędkość
                val progress = (elapsedTime - boosterDuration).toFloat() / transitionDuration
                // The ease-out targets the level speed as it is now, which can be higher than at
                // pickup if the level rose meanwhile. For example, at 5500 ms with base 30 it
                // gives 5 + 25 × 0.5 = 17.5.
                currentObstacleSpeed = currentSpeed + (baseObstacleSpeed - currentSpeed) * progress
            } else {
                // Powrót do normalnej prędkości
                boosterActiveTime = 0L // Zakończ działanie boostera
                currentObstacleSpeed = baseObstacleSpeed
            }
        } else {
            currentObstacleSpeed = baseObstacleSpeed
        }

        // Generowanie przeszkód spadających
        obstacleSpawnTimer++
        if (obstacleSpawnTimer >= obstacleSpawnRate) {
            // The spawn counter counts frames, not time. The booster and destroyer rolls inside
            // spawnObstacle happen only on these ticks, even when the obstacle cap is already
            // reached.
            spawnObstacle()
            obstacleSpawnTimer = 0
        }

        // Generowanie przeciwników (np. statków wyposażonych w działko)
        if (enemies.size < maxEnemies && currentLevel >= 5) {
            // Generowanie przeciwników z określonym prawdopodobieństwem (np. 2% szansy w każdej klatce)
            if (Random.nextInt(100) < 2) {
                // There is a 2% chance per frame while under the cap, so a missing enemy shows up
                // after about 50 frames on average.
                spawnEnemy()
            }
        }

        // Aktualizacja pozycji przeszkód
        val iterator = obstacles.iterator()
        while (iterator.hasNext()) {
            val obstacle = iterator.next()

            // Dodajemy losowość do prędkości przeszkód
            val randomSpeedIncrement = Random.nextFloat() * 2f // Losowa wartość od 0 do 2
            // Obstacle speed is re-rolled every frame from the shared speed plus 0–2. The speed
            // chosen at spawn only matters until the first update, which is what lets the booster
            // slow obstacles already on screen.
            obstacle.speed = currentObstacleSpeed + randomSpeedIncrement

            obstacle.y += obstacle.speed

            // Sprawdzanie kolizji
            if (isCollision(obstacle)) {
                // endGame can run several times in one frame if several things hit at once. Each
                // call writes the same values, since score does not change after it is computed
                // above.
                endGame()
            }

            // Usuwanie przeszkód poza ekranem
            if (obstacle.y > height) {
                // The collision test runs before removal, and an obstacle is dropped only once its
                // top edge has passed the bottom of the view. Removal goes through the iterator
                // because the list is changed while it is being walked.
                iterator.remove()
            }
        }

        // Aktualizacja pozycji przeciwników i ich strzelania
        val enemyIterator = enemies.iterator()
        while (enemyIterator.hasNext()) {
            val enemy = enemyIterator.next()
            // Enemies keep the speed fixed at spawn and are not slowed by the booster afterwards.
            enemy.y += enemy.speed

            // Strzelanie przez przeciwników
            enemy.shootTimer++
            if (enemy.shootTimer >= enemy.shootRate) {
                // The bullet leaves from the horizontal middle of the enemy's bottom edge. Its y
                // is the tip of the line drawn in drawGame.
                bullets.add(
                    Bullet(
                        x = enemy.x + enemy.size / 2,
                        y = enemy.y + enemy.size,
                        size = 10f,
                        speed = 20f
                    )
                )
                // With shootRate 90, an enemy fires about every 1.5 s at the 16 ms frame delay.
                enemy.shootTimer = 0 // Reset timera strzelania
            }

            // Usuwanie przeciwników poza ekranem
            if (enemy.y > height) {
                enemyIterator.remove()
            }
        }

        // Aktualizacja pozycji pocisków
        val bulletIterator = bullets.iterator()
        while (bulletIterator.hasNext()) {
            val bullet = bulletIterator.next()
            bullet.y += bullet.speed

            // Sprawdzanie kolizji pocisków z graczem
            if (isCollisionWithBullet(bullet)) {
                endGame()
            }

            // Usuwanie pocisków poza ekranem
            if (bullet.y > height) {
                bulletIterator.remove()
            }
        }

        // Aktualizacja pozycji boosterow
        val boosterIterator = boosters.iterator()
        while (boosterIterator.hasNext()) {
            val booster = boosterIterator.next()
            booster.y += booster.speed

            // Sprawdzanie kolizji z boosterem
            if (isCollisionWithBooster(booster)) {
                // Ustaw ostatnią prędkość poziomu i aktywuj boostera
                levelSpeedWhenBoosterStarts = currentObstacleSpeed
                // Taking another booster while one is active restarts all three phases. The
                // ease-in then starts from whatever speed the obstacles had at that moment.
                boosterActiveTime = System.currentTimeMillis()
                // Dodajemy bonus punktowy za zebranie boostera
                bonusScore += 20 // Zwiększamy bonus o 20 punktów
                bonusMessage = "+20" // Ustawiamy wiadomość bonusową
                bonusMessageTime = System.currentTimeMillis() // Zapisujemy czas wyświetlenia
                boosterIterator.remove()
            }

            // Usuwanie boosterow poza ekranem
            if (booster.y > height) {
                boosterIterator.remove()
            }
        }

        // Aktualizacja pozycji niszczycieli
        val destroyerIterator = destroyers.iterator()
        while (destroyerIterator.hasNext()) {
            val destroyer = destroyerIterator.next()
            destroyer.y += destroyer.speed

            // Sprawdzanie kolizji z niszczycielem
            if (isCollisionWithDestroyer(destroyer)) {
                // Generowanie czasteczek eksplozji
                for (obstacle in obstacles) {
                    // Generowanie czasteczek z różnymi kierunkami i prędkościami
                    repeat(60) {
                        // Particles are created before the lists are cleared below, because they
                        // need the positions of the obstacles and enemies being removed.
                        particles.add(
                            Particle(
                                x = obstacle.x + obstacle.size / 2,
                                y = obstacle.y + obstacle.size / 2,
                                vx = Random.nextFloat() * 20f - 10f, // Losowy kierunek w osi X
                                vy = Random.nextFloat() * 20f - 10f, // Losowy kierunek w osi Y
                                color = obstaclePaint.color,
                                life = 240
                            )
                        )
                    }
                }

                // Generowanie czasteczek eksplozji dla przeciwników
                for (enemy in enemies) {
                    // Generowanie czasteczek z różnymi kierunkami i prędkościami
                    repeat(90) {
                        particles.add(
                            Particle(
                                x = enemy.x + enemy.size / 2,
                                y = enemy.y + enemy.size / 2,
                                vx = Random.nextFloat() * 20f - 10f,
                                vy = Random.nextFloat() * 20f - 10f,
                                color = enemyPaint.color,
                                life = 240
                            )
                        )
                    }
                }

                // Usuwanie wszystkich przeszkód
                obstacles.clear()
                // Usuwanie wszystkich przeciwników
                enemies.clear()
                // Usuwanie wszystkich pocisków
                bullets.clear()

                // Dodajemy bonus za zniszczenie przeszkód i przeciwników
                bonusScore += 50 // Zwiększamy bonus o 50 punktów
                bonusMessage = "+50" // Ustawiamy wiadomość bonusową
                bonusMessageTime = System.currentTimeMillis() // Zapisujemy czas wyświetlenia

                // Only obstacles, enemies and bullets are wiped. Boosters and other destroyers
                // already falling stay in play.
                destroyerIterator.remove()
            }

            // Usuwanie niszczycieli poza ekranem
            if (destroyer.y > height) {
                destroyerIterator.remove()
            }
        }

        // Aktualizacja pozycji czasteczek
        val particleIterator = particles.iterator()
        while (particleIterator.hasNext()) {
            val particle = particleIterator.next()
            particle.x += particle.vx
            particle.y += particle.vy
            particle.life--
            if (particle.life <= 0) {
                // life counts frames, so 240 is about 4 s at the loop's delay.
                particleIterator.remove()
            }
        }

        // Sprawdzanie, czy czas wyświetlenia wiadomości bonusowej się skończył
        if (bonusMessage != null && System.currentTimeMillis() - bonusMessageTime > bonusMessageDuration) {
            // A newer bonus overwrites the message and its timestamp, so the newest one shows for
            // a full second.
            bonusMessage = null
        }
    }

    /**
     * This is called once every obstacleSpawnRate frames. The obstacle is skipped at the cap, but
     * the booster and destroyer rolls still happen.
     */
    private fun spawnObstacle() {
        // Generowanie przeszkód na szerokosc ekranu
        if (obstacles.size < maxObstacles) {
            // Sizes fall in 50–150 px.
            val obstacleSize = Random.nextFloat() * 100f + 50f // Losowy rozmiar przeszkody

            // Losowa prędkość przeszkody na podstawie obecnej prędkości przeszkód
            val randomSpeedIncrement = Random.nextFloat() * 2f // Losowa wartość od 0 do 2
            val obstacleSpeed = currentObstacleSpeed + randomSpeedIncrement

            // Losowa pozycja X przeszkody
            val obstacleX = wallWidth + Random.nextFloat() * (width - obstacleSize - 2 * wallWidth)
            // Everything spawns just above the top edge and moves into view from there.
            val obstacleY = -obstacleSize // Start za ekranem

            obstacles.add(Obstacle(x = obstacleX, y = obstacleY, size = obstacleSize, speed = obstacleSpeed))
        }

        // Generowanie boosterow spowalniających (5% szansy)
        if (Random.nextInt(100) < 5) {
            spawnBooster()
        }

        // Generowanie niszczycieli (3% szansy) - tylko od 5 poziomu
        if (currentLevel >= 5 && Random.nextInt(100) < 3) {
            // Destroyers appear only from level 5, the same level where enemies begin.
            spawnDestroyer()
        }
    }

    /**
     * Boosters spawn at the current obstacle speed plus 0–2, but keep that speed while falling.
     */
    private fun spawnBooster() {
        val boosterSize = 40f
        val boosterSpeed = currentObstacleSpeed + Random.nextFloat() * 2f
        val boosterX = wallWidth + Random.nextFloat() * (width - boosterSize - 2 * wallWidth)
        val boosterY = -boosterSize // Start za ekranem
        boosters.add(Booster(x = boosterX, y = boosterY, size = boosterSize, speed = boosterSpeed))
    }

    private fun spawnDestroyer() {
        val destroyerSize = 40f
        val destroyerSpeed = currentObstacleSpeed + Random.nextFloat() * 2f
        val destroyerX = wallWidth + Random.nextFloat() * (width - destroyerSize - 2 * wallWidth)
        val destroyerY = -destroyerSize // Start za ekranem
        destroyers.add(Destroyer(x = destroyerX, y = destroyerY, size = destroyerSize, speed = destroyerSpeed))
    }

    private fun spawnEnemy() {
        val enemySize = 60f
        // Enemies fall at half the current obstacle speed, plus 0–2.
        val enemySpeed = currentObstacleSpeed / 2 + Random.nextFloat() * 2f
        // This uses the same between-walls placement rule as obstacles, with the 60 px size.
        val enemyX = wallWidth + Random.nextFloat() * (width - enemySize - 2 * wallWidth)
        val enemyY = -enemySize // Start za ekranem
        enemies.add(Enemy(x = enemyX, y = enemyY, size = enemySize, speed = enemySpeed))
    }

    private fun isCollision(obstacle: Obstacle): Boolean {
        // Uproszczona kolizja - sprawdzenie, czy prostokat gracza i przeszkody się przecinają
        val playerRectLeft = playerX - playerSize / 2
        val playerRectRight = playerX + playerSize / 2
        val playerRectTop = playerY - playerSize / 2
        val playerRectBottom = playerY + playerSize / 2
        val obstacleRectLeft = obstacle.x
        val obstacleRectRight = obstacle.x + obstacle.size
        val obstacleRectTop = obstacle.y
        val obstacleRectBottom = obstacle.y + obstacle.size

        // This is a strict overlap of axis-aligned squares, so shapes that only touch edges do not
        // collide.
        return playerRectLeft < obstacleRectRight && playerRectRight > obstacleRectLeft &&
            playerRectTop < obstacleRectBottom && playerRectBottom > obstacleRectTop
    }

    /**
     * This compares centre distances on each axis against half the summed sizes. That is the same
     * as a square overlap test.
     */
    private fun isCollisionWithBooster(booster: Booster): Boolean {
        return abs(playerX - (booster.x + booster.size / 2)) < playerSize / 2 + booster.size / 2 &&
            abs(playerY - (booster.y + booster.size / 2)) < playerSize / 2 + booster.size / 2
    }

    private fun isCollisionWithDestroyer(destroyer: Destroyer): Boolean {
        return abs(playerX - (destroyer.x + destroyer.size / 2)) < playerSize / 2 + destroyer.size / 2 &&
            abs(playerY - (destroyer.y + destroyer.size / 2)) < playerSize / 2 + destroyer.size / 2
    }

    private fun isCollisionWithBullet(bullet: Bullet): Boolean {
        val playerRectLeft = playerX - playerSize / 2
        val playerRectRight = playerX + playerSize / 2
        val playerRectTop = playerY - playerSize / 2
        val playerRectBottom = playerY + playerSize / 2
        // The bullet box is centred on (x, y) and is size wide on each side.
        val bulletRectLeft = bullet.x - bullet.size / 2
        val bulletRectRight = bullet.x + bullet.size / 2
        val bulletRectTop = bullet.y - bullet.size / 2
        val bulletRectBottom = bullet.y + bullet.size / 2

        return playerRectLeft < bulletRectRight && playerRectRight > bulletRectLeft &&
            playerRectTop < bulletRectBottom && playerRectBottom > bulletRectTop
    }

    /**
     * Each state draws a full screen over a black background.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.BLACK) // Czarne tło dla całej gry

        // Rysowanie w zależności od stanu gry
        when (gameState) {
            GameState.MENU -> {
                // Rysowanie menu
                drawMenu(canvas)
            }
            GameState.PLAYING -> {
                // Rysowanie gry
                drawGame(canvas)
            }
            GameState.GAME_OVER -> {
                // Rysowanie ekranu końca gry
                drawGameOver(canvas)
            }
            GameState.SCORES -> {
                // Rysowanie ekranu najlepszych wyników
                drawHighScores(canvas)
            }
        }
    }

    private fun drawMenu(canvas: Canvas) {
        // Rysowanie tytułu gry
        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = 150f // Większy rozmiar czcionki
            textAlign = Paint.Align.CENTER
        }

        // Rysowanie przycisków
        val buttonPaint = Paint().apply {
            color = Color.WHITE
            textSize = 80f // Zwiększony rozmiar czcionki
            textAlign = Paint.Align.CENTER
        }

        // Rysowanie tła przycisków
        val buttonBackgroundPaint = Paint().apply {
            color = Color.BLUE
        }

        // Pozycje tekstów
        val titleY = height / 3f
        // The button layout here must match the hit rectangles in handleMenuTouch. The start
        // button spans height/2 to +120, and the scores button spans +150 to +270.
        val buttonStartY = height / 2f

        // Tytuł gry
        canvas.drawText("SPACE SHI(F)T", width / 2f, titleY, titlePaint)

        // Przycisk "Nowa Gra"
        val startTextY = buttonStartY + 85f
        val startButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            buttonStartY.toInt(),
            (width / 2f + 200f).toInt(),
            (buttonStartY + 120).toInt()
        )
        canvas.drawRect(startButtonRect, buttonBackgroundPaint)
        canvas.drawText("Nowa Gra", width / 2f, startTextY, buttonPaint)

        // Przycisk "Wyniki"
        val scoresButtonStartY = buttonStartY + 150f
        val scoresTextY = scoresButtonStartY + 85f
        val scoresButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            scoresButtonStartY.toInt(),
            (width / 2f + 200f).toInt(),
            (scoresButtonStartY + 120).toInt()
        )
        canvas.drawRect(scoresButtonRect, Paint().apply { color = Color.RED })
        canvas.drawText("Wyniki", width / 2f, scoresTextY, buttonPaint)
    }

    /**
     * The order matters for overlap: walls and player are drawn first, then hazards, pickups and
     * particles, and the text on top.
     */
    private fun drawGame(canvas: Canvas) {
        // Rysowanie lewej ściany
        canvas.drawRect(0f, 0f, wallWidth, height.toFloat(), wallPaint)
        // Rysowanie prawej ściany
        canvas.drawRect(width - wallWidth, 0f, width.toFloat(), height.toFloat(), wallPaint)
        canvas.drawRect(
            playerX - playerSize / 2,
            playerY - playerSize / 2,
            playerX + playerSize / 2,
            playerY + playerSize / 2,
            playerPaint
        )

        // Rysowanie przeszkód
        for (obstacle in obstacles) {
            canvas.drawRect(
                obstacle.x,
                obstacle.y,
                obstacle.x + obstacle.size,
                obstacle.y + obstacle.size,
                obstaclePaint
            )
        }

        // Rysowanie przeciwników
        for (enemy in enemies) {
            // The enemy is drawn as a triangle with its base at the bottom and its tip at the top
            // centre of its square.
            val path = Path()
            path.moveTo(enemy.x, enemy.y + enemy.size)
            path.lineTo(enemy.x + enemy.size, enemy.y + enemy.size)
            path.lineTo(enemy.x + enemy.size / 2, enemy.y)
            path.close()
            canvas.drawPath(path, enemyPaint)
        }

        // Rysowanie pocisków
        for (bullet in bullets) {
            canvas.drawLine(
                bullet.x,
                bullet.y,
                bullet.x,
                bullet.y + bullet.size,
                bulletPaint
            )
        }

        // Rysowanie boosterow
        for (booster in boosters) {
            canvas.drawRect(
                booster.x,
                booster.y,
                booster.x + booster.size,
                booster.y + booster.size,
                boosterPaint
            )
        }

        // Rysowanie niszczycieli
        for (destroyer in destroyers) {
            canvas.drawCircle(
                destroyer.x + destroyer.size / 2,
                destroyer.y + destroyer.size / 2,
                destroyer.size / 2,
                destroyerPaint
            )
        }

        // Rysowanie czasteczek
        for (particle in particles) {
            // Alpha fades linearly with remaining life. For example, 240 gives 255, 120 gives 127
            // and 1 gives 1.
            val alpha = particle.life * 255 / 240
            val particlePaint = Paint().apply {
                color = particle.color
                this.alpha = alpha
            }
            canvas.drawPoint(particle.x, particle.y, particlePaint)
        }

        // Rysowanie aktualnego poziomu
        canvas.drawText("Level $currentLevel", 50f, 100f, levelPaint)

        // Rysowanie wyniku
        canvas.drawText("Score: $score", width - 50f, 100f, scorePaint)

        // Rysowanie odliczania czasu trwania boostera
        if (boosterActiveTime > 0) {
            val elapsedTime = System.currentTimeMillis() - boosterActiveTime
            val remainingTime = boosterDuration - elapsedTime
            // toSeconds truncates, so the +1 makes 4999 ms show 5 and 1 ms show 1.
            val remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime) + 1 // Dodajemy 1, aby pokazać 5 na początku
            canvas.drawText("SLOW FOR: $remainingSeconds", width / 2f, height / 5f, boosterCountdownPaint)
        }

        // Rysowanie wiadomości bonusowej
        if (bonusMessage != null) {
            // The bonus text sits 80 px above the booster countdown.
            canvas.drawText(
                bonusMessage!!,
                width / 2f,
                height / 5f - 80f,
                bonusMessagePaint
            )
        }
    }

    private fun drawGameOver(canvas: Canvas) {
        // Rysowanie przycisków
        val buttonPaint = Paint().apply {
            color = Color.WHITE
            textSize = 60f // Zwiększony rozmiar czcionki
            textAlign = Paint.Align.CENTER
        }

        // Paint dla podpisu pola nicku
        val infoPaint = Paint().apply {
            color = Color.WHITE
            textSize = 40f
            textAlign = Paint.Align.CENTER
        }

        // Pozycje tekstów
        val titleY = height / 3f
        val scoreTextY = titleY + 120f
        val nicknameTextY = height / 2f + 10 // Pozycja dla podpisu nicku

        // Tytuł
        canvas.drawText("Game Over", width / 2f, titleY, gameOverPaint)

        // Wynik
        canvas.drawText("Twój wynik: $savedScore", width / 2f, scoreTextY, scorePaint)

        // Pole do wpisywania nicku
        val nicknameInputRect = Rect(
            (width / 2f - 200f).toInt(),
            (height / 2f + 40).toInt(),
            (width / 2f + 200f).toInt(),
            (height / 2f + 120).toInt()
        )
        // The field spans height/2 + 40 to +120, and the text baseline at +95 sits inside it.
        canvas.drawText("Wpisz swój nick:", width / 2f, nicknameTextY, infoPaint)
        canvas.drawRect(nicknameInputRect, if (isNicknameInputActive) nicknameInputActivePaint else nicknameInputPaint)

        // Rysowanie tekstu w polu do wpisywania nicku
        canvas.drawText(nickname, width / 2f, height / 2f + 95, nicknameTextPaint)

        // Przycisk "Zapisz wynik"
        val saveButtonStartY = height / 2f + 150f
        val saveButtonEndY = saveButtonStartY + 120f
        val saveTextY = saveButtonStartY + 85f
        val saveButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            saveButtonStartY.toInt(),
            (width / 2f + 200f).toInt(),
            saveButtonEndY.toInt()
        )
        canvas.drawRect(saveButtonRect, Paint().apply { color = Color.BLUE })
        canvas.drawText("Zapisz wynik", width / 2f, saveTextY, buttonPaint)
    }

    /**
     * The back button rectangle must match the one in handleScoresTouch.
     */
    private fun drawHighScores(canvas: Canvas) {
        // Rysowanie ekranu najlepszych wyników
        val titlePaint = Paint().apply {
            color = Color.WHITE
            textSize = 100f
            textAlign = Paint.Align.CENTER
        }

        // Rysowanie tytułu
        canvas.drawText("Najlepsze wyniki", width / 2f, height / 5f, titlePaint)

        // Rysowanie wyników
        var y = height / 5f + 100f
        // Entries are drawn in list order, which is already highest first, 60 px apart.
        for ((index, entry) in highScores.withIndex()) {
            canvas.drawText("${index + 1}. ${entry.nickname}: ${entry.score}", width / 2f, y, highScorePaint)
            y += 60
        }

        // Rysowanie przycisku "Wstecz"
        val backButtonRect = Rect(
            (width / 2f - 150f).toInt(),
            height - 200,
            (width / 2f + 150f).toInt(),
            height - 80
        )
        canvas.drawRect(backButtonRect, Paint().apply { color = Color.GRAY })
        canvas.drawText("Wstecz", width / 2f, height - 125f, Paint().apply {
            color = Color.WHITE
            textSize = 60f
            textAlign = Paint.Align.CENTER
        })
    }

    /**
     * Only ACTION_DOWN is routed by state. MOVE is used only during play.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when (gameState) {
                    GameState.MENU -> {
                        // Sprawdzanie dotyku w menu
                        handleMenuTouch(event)
                    }
                    GameState.PLAYING -> {
                        // Sprawdzanie dotyku w grze
                        handlePlayingTouch(event)
                    }
                    GameState.GAME_OVER -> {
                        // Sprawdzanie dotyku na ekranie końca gry
                        handleGameOverTouch(event)
                    }
                    GameState.SCORES -> { // Obsługa dotyku w ekranie najlepszych wyników
                        handleScoresTouch(event)
                    }
                }
            }
            // Lifting or cancelling the touch stops the player, so movement happens only while a
            // finger is down.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Zatrzymaj ruch gracza
                playerMoveDirection = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                // Przesuwanie palca zmienia kierunek ruchu tylko w trakcie gry
                if (gameState == GameState.PLAYING) {
                    // Dragging across the middle switches direction without lifting the finger.
                    handlePlayingTouch(event)
                }
            }
        }
        // Returning true claims the whole gesture, so later MOVE and UP events still arrive here.
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view must be focusable to receive key events and an input connection for the
        // nickname.
        isFocusable = true // Umożliwiamy View przyjmowanie ogniskowania
        isFocusableInTouchMode = true // Umożliwiamy View przyjmowanie ogniskowania przez dotyk
    }

    /**
     * This runs before the input method handles the key. Back while typing only ends nickname
     * entry and is consumed here.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (isTypingNickname && keyCode == KeyEvent.KEYCODE_BACK) {
            isTypingNickname = false
            isNicknameInputActive = false
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            invalidate() // Odśwież widok, aby użytkownik widział input jako nieaktywny
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * An input connection is handed out only while a nickname is being typed. Otherwise returning
     * null leaves the view without a soft keyboard link.
     */
    @SuppressLint("WrongConstant")
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        if (isTypingNickname) {
            outAttrs?.inputType = InputType.TYPE_CLASS_TEXT
            outAttrs?.imeOptions = EditorInfo.IME_ACTION_DONE
            // Utworz własne połączenie wejściowe dla ręcznego rysowania tekstu; bez pełnego edytora
            // wpisany tekst trafia do onKeyUp jako zdarzenia klawiszy
            return BaseInputConnection(this, false)
        }
        return null
    }

    /**
     * This must agree with the check in onCreateInputConnection, so the keyboard treats the view
     * as an editor only during nickname entry.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return isTypingNickname
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (isTypingNickname) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> { // Zatwierdzanie nicku enterem
                    isTypingNickname = false
                    isNicknameInputActive = false
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(windowToken, 0)
                    invalidate()
                    return true
                }
                KeyEvent.KEYCODE_DEL -> { // Obsługa przycisku backspace
                    if (nickname.isNotEmpty()) {
                        nickname = nickname.substring(0, nickname.length - 1) // Usuń ostatni znak
                    }
                    invalidate()
                    return true
                }
                else -> {
                    // getUnicodeChar returns 0 for keys with no printable character, and those are
                    // skipped.
                    val unicodeChar = event?.getUnicodeChar()
                    if (unicodeChar != null && unicodeChar > 0) {
                        // Nicknames are capped at 10 characters, and extra keys are ignored.
                        if (nickname.length < 10) {
                            nickname += unicodeChar.toChar()
                            invalidate()
                        }
                    }
                    // While typing, every key is consumed, including ignored ones, so none reaches
                    // the default handling.
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun handleMenuTouch(event: MotionEvent) {
        // These rectangles repeat the ones in drawMenu and must stay in step with them, or taps
        // will miss the drawn buttons.
        val startButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            (height / 2f).toInt(),
            (width / 2f + 200f).toInt(),
            (height / 2f + 120).toInt()
        )
        val scoresButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            (height / 2f + 150).toInt(),
            (width / 2f + 200f).toInt(),
            (height / 2f + 270).toInt()
        )
        if (startButtonRect.contains(event.x.toInt(), event.y.toInt())) {
            // Start nowej gry
            resetGame()
        } else if (scoresButtonRect.contains(event.x.toInt(), event.y.toInt())) {
            // Przejdz do ekranu najlepszych wyników
            gameState = GameState.SCORES
            invalidate()
        }
    }

    private fun handlePlayingTouch(event: MotionEvent) {
        if (!isGameOver) {
            // The screen is split at the middle: touching the left half moves the player left, and
            // the right half moves it right. width / 2 is integer division.
            if (event.x < width / 2) {
                // Ruch w lewo
                playerMoveDirection = -1f
            } else {
                // Ruch w prawo
                playerMoveDirection = 1f
            }
        }
    }

    /**
     * Tapping the save button stores the score even if the nickname field was never opened.
     */
    private fun handleGameOverTouch(event: MotionEvent) {
        // The save button and nickname field here mirror the rectangles drawn in drawGameOver.
        val saveButtonRect = Rect(
            (width / 2f - 200f).toInt(),
            (height / 2f + 150).toInt(),
            (width / 2f + 200f).toInt(),
            (height / 2f + 270).toInt()
        )
        val nicknameInputRect = Rect(
            (width / 2f - 200f).toInt(),
            (height / 2f + 40).toInt(),
            (width / 2f + 200f).toInt(),
            (height / 2f + 120).toInt()
        )
        if (saveButtonRect.contains(event.x.toInt(), event.y.toInt())) {
            // Zapisz wynik
            val finalNickname = if (nickname.isNotBlank()) {
                // A blank or empty nickname is saved under the default name.
                nickname
            } else {
                "Gracz"
            }
            saveHighScore(finalNickname, savedScore)
            // Zamknij klawiaturę
            isTypingNickname = false
            isNicknameInputActive = false
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            // Saving returns to the menu. A new game starts only from the menu's start button.
            gameState = GameState.MENU
            invalidate()
        } else if (nicknameInputRect.contains(event.x.toInt(), event.y.toInt())) {
            // Rozpocznij wpisywanie nicku
            isTypingNickname = true
            isNicknameInputActive = true
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.restartInput(this) // Połączenie mogło powstać poza wpisywaniem (puste), więc tworzymy je od nowa
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            invalidate() // Odśwież widok, aby użytkownik widział input jako aktywny
        }
    }

    /**
     * This mirrors the back button drawn in drawHighScores.
     */
    private fun handleScoresTouch(event: MotionEvent) {
        // Obsługa dotyku w ekranie najlepszych wyników
        val backButtonRect = Rect(
            (width / 2f - 150f).toInt(),
            height - 200,
            (width / 2f + 150f).toInt(),
            height - 80
        )
        if (backButtonRect.contains(event.x.toInt(), event.y.toInt())) {
            gameState = GameState.MENU
            invalidate()
        }
    }

    /**
     * This stops the loop on its next run through isGameOver, and freezes the score shown on the
     * game-over screen.
     */
    private fun endGame() {
        isGameOver = true
        gameState = GameState.GAME_OVER
        savedScore = score
        nickname = "" // Wyczyść nick
        // Zacznij od razu wpisywać nick
        isTypingNickname = true
        // Nickname entry starts active right away, so the keyboard can open without an extra tap
        // on the field.
        isNicknameInputActive = true
        requestFocus() // Klawisze i klawiatura trafiają tylko do widoku z fokusem
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.restartInput(this) // Poza wpisywaniem połączenie było puste, więc klawiatura pyta o nie od nowa
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        invalidate()
    }

    private fun resetGame() {
        score = 0L
        bonusScore = 0L // Resetujemy bonusowy wynik
        currentLevel = 1 // Resetowanie poziomu na 1
        isGameOver = false
        gameState = GameState.PLAYING
        obstacles.clear()
        enemies.clear()
        bullets.clear()
        boosters.clear()
        destroyers.clear()
        particles.clear()
        // width and height are known here because the game starts from a tap on a laid-out view.
        playerX = width / 2f
        playerY = height - playerSize * 2
        playerMoveDirection = 0f
        boosterActiveTime = 0L
        // This matches the level 1 base speed, so the first frame starts at that pace.
        currentObstacleSpeed = 10f // Resetowanie prędkości przeszkód do domyślnej
        // Resetting the start time makes the time part of the score begin from zero again.
        startTime = System.currentTimeMillis() // Resetowanie czasu rozpoczęcia gry
        // Zamknij klawiaturę przy rozpoczęciu nowej gry
        isTypingNickname = false
        isNicknameInputActive = false
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        // Posting here is what restarts the frame loop that stopped at game over.
        post(gameLoop)
    }

    /**
     * The list stays sorted by score from highest to lowest and holds at most 10 entries.
     */
    private fun saveHighScore(nickname: String, score: Long) {
        highScores.add(ScoreEntry(nickname, score))
        // Sortuj wyniki malejąco
        if (highScores.size > 1) {
            // sortByDescending is stable, so a new entry that ties an older one lands below it.
            highScores.sortByDescending { it.score }
        }
        // Przechowaj tylko 10 najlepszych wyników
        if (highScores.size > 10) {
            // Only one entry is added per call, so dropping the single last one keeps the list at
            // 10.
            highScores.removeAt(highScores.size - 1)
        }
        // Zapisz wyniki w SharedPreferences
        val sharedPreferences = context.getSharedPreferences("HighScores", Context.MODE_PRIVATE)
        // The list is stored as JSON under "scores" in the "HighScores" preferences.
        // loadHighScores must use the same names.
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json = gson.toJson(highScores)
        editor.putString("scores", json)
        // apply writes in the background. The in-memory list is already up to date for the scores
        // screen.
        editor.apply()
    }

    private fun loadHighScores() {
        val sharedPreferences = context.getSharedPreferences("HighScores", Context.MODE_PRIVATE)
        val gson = Gson()
        // With nothing saved yet, the list stays empty.
        val json = sharedPreferences.getString("scores", null)
        if (json != null) {
            // The TypeToken keeps the generic element type, so Gson builds ScoreEntry objects and
            // not plain maps.
            val type = object : TypeToken<MutableList<ScoreEntry>>() {}.type
            highScores.clear()
            highScores.addAll(gson.fromJson(json, type))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Ustawianie pozycji gracza na środku, przy dolnej krawędzi ekranu
        playerX = w / 2f
        // This places the player centred horizontally and two player sizes above the bottom edge.
        // resetGame repeats the same placement.
        playerY = h - playerSize * 2
    }

    // Klasa reprezentująca przeszkodę
    data class Obstacle(var x: Float, var y: Float, val size: Float, var speed: Float)

    // Klasa reprezentująca przeciwnika
    data class Enemy(
        var x: Float,
        var y: Float,
        val size: Float,
        var speed: Float,
        var shootTimer: Int = 0,
        val shootRate: Int = 90
    )

    // Klasa reprezentująca pocisk
    data class Bullet(
        var x: Float,
        var y: Float,
        val size: Float,
        val speed: Float
    )

    // Klasa reprezentująca boostera
    data class Booster(var x: Float, var y: Float, val size: Float, var speed: Float)

    // Klasa reprezentująca niszczyciela
    data class Destroyer(var x: Float, var y: Float, val size: Float, var speed: Float)

    // Klasa reprezentująca cząsteczkę
    data class Particle(var x: Float, var y: Float, var vx: Float, var vy: Float, val color: Int, var life: Int)
}
