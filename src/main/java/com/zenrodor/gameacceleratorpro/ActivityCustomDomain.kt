/*
 * Pings a host typed by the user once per button tap and colors the display by the latency that
 * comes back. The tap starts a DoPing task, which runs the system ping command on a background
 * thread. Its onPreExecute shows the progress bar through beforePing, and its onPostExecute passes
 * the parsed string to onResultPing. That method hides the bar and then shows a toast for "rto", a
 * dialog for "error", or the value in milliseconds in green, yellow or red. Unlike the continuous
 * screen, nothing is rescheduled, so each tap gives one measurement.
 */
package com.zenrodor.gameacceleratorpro

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_custom_domain.*

class ActivityCustomDomain : AppCompatActivity(), IfacePing {

    val TAG = "ActivityCustomDomain"

    override fun beforePing() {
        pb_loading.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_domain)
        this.title = "Custom Domain"

        b_ping.setOnClickListener {
            // The progress bar acts as a busy flag: beforePing makes it visible and onResultPing
            // hides it, so a tap while a ping is in flight is ignored.
            if(pb_loading.visibility == View.INVISIBLE)
                // The typed text is added unchanged to the end of the ping command line.
                DoPing(this@ActivityCustomDomain).execute(et_address.text.toString())
        }
    }

    // Runs on the main thread from onPostExecute, so it can touch views directly.
    override fun onResultPing(result: String) {
        Log.d(TAG, result)
        pb_loading.visibility = View.INVISIBLE
        when(result){
            "rto" -> {
                Toast.makeText(this, "Request time out", Toast.LENGTH_SHORT).show()
                return
            }
            "error" -> {
                val title = resources.getString(R.string.network_error_2)
                val msg = resources.getString(R.string.network_error_msg_2)
                val alertDialog = AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .create()
                alertDialog.show()
                return
            }
        }

        tv_ping.text = result
        if(result.toDouble() < 100){
            tv_ping.setTextColor(ContextCompat.getColor(this, R.color.green))
            tv_ms.setTextColor(ContextCompat.getColor(this, R.color.green))
            cv_bg.setCardBackgroundColor(ContextCompat.getColor(this, R.color.green))
        }else if (result.toDouble()<200){
            tv_ping.setTextColor(ContextCompat.getColor(this, R.color.yellow))
            tv_ms.setTextColor(ContextCompat.getColor(this, R.color.yellow))
            cv_bg.setCardBackgroundColor(ContextCompat.getColor(this, R.color.yellow))
        }else if(result.toDouble()>=200){
            tv_ping.setTextColor(ContextCompat.getColor(this, R.color.red))
            tv_ms.setTextColor(ContextCompat.getColor(this, R.color.red))
            cv_bg.setCardBackgroundColor(ContextCompat.getColor(this, R.color.red))
        }
    }

    class DoPing(val ifacePing: IfacePing) : AsyncTask<String, Void, String>() {
        val TAG = "DoPing"
        override fun onPreExecute() {
            super.onPreExecute()
            ifacePing.beforePing()
        }

        override fun doInBackground(vararg param: String): String {
            try {
                // "-c 1" sends a single echo request, so the reply, if any, is the line right
                // after the command's header line.
                val proc = Runtime.getRuntime().exec("ping -c 1 " + param[0])

                val reader = BufferedReader(InputStreamReader(proc.inputStream))
                val b = CharArray(4096)
                val stdout = StringBuffer()
                var read = reader.read(b)
                // read returns -1 at the end of the stream, which ends the loop.
                while (read > 0) {
                    stdout.append(b, 0, read)
                    read = reader.read(b)
                }
                reader.close()
                val string = stdout.toString()

                val ops = string.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (op in ops) {
                    Log.d(TAG, "op = $op")
                }

                // ops[0] is the header line and ops[1] is the first reply line; empty output
                // leaves ops with zero lines, so the result is "error".
                if (ops.size > 1 ) {
                    if (ops[1].contains("time=")) {
                        var time =
                            ops[1].split("time=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Takes the text between "time=" and the next space, so "time=23.1 ms"
                        // gives "23.1".
                        return time[1].substring(0, time[1].indexOf(" "))
                    } else {
                        return "rto"
                    }
                } else {
                    return "error"
                }


            } catch (e: IOException) {
                e.printStackTrace()
            }
            return "error"
        }

        override fun onPostExecute(result: String) {
            ifacePing.onResultPing(result)
        }

    }
}
