/*
 * Callbacks for a ping task: beforePing runs before the ping and onResultPing receives its
 * outcome.
 */
package com.zenrodor.gameacceleratorpro

interface IfacePing {
    fun onResultPing(result: String)
    fun beforePing()
}
