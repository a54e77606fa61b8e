/*
 * Launches the game screen by inflating the activity_main layout when the activity is created.
 */
package com.example.gra_geometryczny_unik

import android.app.Activity
import android.os.Bundle

// Aktywność startowa: pokazuje układ z widokiem gry
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
