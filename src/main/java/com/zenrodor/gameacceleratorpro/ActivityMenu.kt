/*
 * Menu screen with three buttons. Each button starts its own activity, one of them the default
 * ping screen.
 */
package com.zenrodor.gameacceleratorpro

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class ActivityMenu : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // This activity never calls finish, so it stays on the back stack beneath whichever screen
        // is started.
        findViewById<Button>(R.id.b_default).setOnClickListener {
            startActivity(Intent(this, ActivityDefault::class.java))
        }

        findViewById<Button>(R.id.b_custom).setOnClickListener {
            startActivity(Intent(this, ActivityCustomDomain::class.java))
        }

        findViewById<Button>(R.id.b_continuous).setOnClickListener {
            startActivity(Intent(this, ActivityContinuous::class.java))
        }
    }
}
