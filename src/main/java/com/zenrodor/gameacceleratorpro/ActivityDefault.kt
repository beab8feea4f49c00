/*
 * Runs one ping to a fixed host on a background task and shows the reply time on screen, colored
 * by its size. A button tap starts a DoPing task with this activity as its IfacePing callback. The
 * task calls beforePing before it runs, executes the system ping command off the UI thread, parses
 * the output, and passes the result string to onResultPing. The progress bar's visibility doubles
 * as a busy flag: it is visible while a ping runs, and taps are ignored until onResultPing hides
 * it again.
 */
package com.zenrodor.gameacceleratorpro

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ActivityDefault : AppCompatActivity(), IfacePing {
    val TAG = "MainActivity"

    /**
     * Making the bar visible here is what makes the click listener skip further taps until this
     * ping finishes.
     */
    override fun beforePing() {
        val pbLoading = findViewById<ProgressBar>(R.id.pb_loading)
        pbLoading.visibility = View.VISIBLE
    }

    /**
     * Receives "rto", "error" or a reply time string such as "12.3" from doInBackground.
     */
    override fun onResultPing(result: String) {
        Log.d(TAG, result)
        val pbLoading = findViewById<ProgressBar>(R.id.pb_loading)
        pbLoading.visibility = View.INVISIBLE
        // Only the exact strings "rto" and "error" are special; any other string is treated as a
        // reply time in milliseconds.
        when (result) {
            "rto" -> Toast.makeText(this, "Request time out", Toast.LENGTH_SHORT).show();
            "error" -> {
                val mTitle = resources.getString(R.string.network_error)
                val mMessage = resources.getString(R.string.network_error_msg)

                AlertDialog.Builder(this)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .create()
                    .show()
            }
            else -> {
                findViewById<TextView>(R.id.tv_ping).text = result
                // Sets the value text, the unit text and the card background to one color: "87.5"
                // gives green, "150.2" gives yellow and "250" gives red, since 100 and 200 are the
                // lower bounds of yellow and red.
                if (result.toDouble() < 100){
                    findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.green))
                    findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.green))
                    findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.green))
                }
                else if (result.toDouble() < 200){
                    findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.yellow))
                    findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.yellow))
                    findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.yellow))

                } else if (result.toDouble() >= 200){
                    findViewById<TextView>(R.id.tv_ping).setTextColor(ContextCompat.getColor(this, R.color.red))
                    findViewById<TextView>(R.id.tv_ms).setTextColor(ContextCompat.getColor(this, R.color.red))
                    findViewById<CardView>(R.id.cv_bg).setCardBackgroundColor(ContextCompat.getColor(this, R.color.red))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        setTitle("Default Ping")

        findViewById<Button>(R.id.b_ping).setOnClickListener {
            val pbLoading = findViewById<ProgressBar>(R.id.pb_loading)
            // A visible bar means a ping is still running, so a tap then starts no second task.
            if (pbLoading.visibility == View.INVISIBLE) {
                DoPing(this).execute("google.com")
            }
        }

    }

    /**
     * Uses AsyncTask, where onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker thread, so the callbacks may touch views.
     */
    class DoPing(val ifacePing: IfacePing) : AsyncTask<String, Void, String>() {
        val TAG = "DoPing"
        override fun onPostExecute(result: String) {
            ifacePing.onResultPing(result)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            ifacePing.beforePing()
        }

        /**
         * Expects params[0] to be a host; returns the reply time, "rto", or "error", also on
         * IOException.
         */
        override fun doInBackground(vararg params: String): String {
            var process: Process
            try {
                // "-c 1" sends a single echo request, so the output holds at most one reply line.
                process = Runtime.getRuntime().exec("ping -c 1 ${params[0]}")

                val reader = BufferedReader(InputStreamReader(process.inputStream))
                val buffer = CharArray(4096)
                val output = StringBuffer()
                var read: Int
                // Reads the whole standard output into memory before any parsing; the loop stops
                // once read returns -1 at end of stream.
                while (reader.read(buffer).also { read = it } > 0) {
                    output.append(buffer, 0, read)
                }
                reader.close()

                // Splits the output into lines and drops trailing empty ones, so a final newline
                // adds no element.
                val op: Array<String> = output.toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (i in op.indices) {
                    Log.d(TAG, "op = ${op[i]}")
                }
                // The second output line carries the reply time, e.g. "time=12.3 ms"
                return if (op.size > 1) {
                    // For a second line such as "64 bytes from host: icmp_seq=1 ttl=117 time=12.3
                    // ms", the split on "time=" leaves "12.3 ms", and the substring up to the
                    // first space gives "12.3". A second line without "time=" yields "rto", and
                    // output with fewer than two lines yields "error".
                    if (op[1].contains("time=")) {
                        val time = op[1].split("time=") . dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        time[1].substring(0, time[1].indexOf(" "))
                    } else "rto"
                } else "error"
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Reached only after an IOException, because every path through the try block returns.
            return "error"
        }

    }

}
