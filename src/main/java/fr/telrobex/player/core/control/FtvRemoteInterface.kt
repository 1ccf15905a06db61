/*
 * Callback contract through which a component reports an error message or gives control back.
 */
package fr.telrobex.player.core.control

interface FtvRemoteInterface {
    fun onError(message: String)
    fun releaseControl()
}
