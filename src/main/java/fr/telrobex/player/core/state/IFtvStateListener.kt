/*
 * Observer of player, parent activity and media state changes, plus integer media position
 * updates.
 */
package fr.telrobex.player.core.state

/**
 * State Observer Interface
 */
interface IFtvStateListener {
    fun onPlayerStateChanged(state: FtvPlayerState)
    fun onParentActivityStateChanged(state: ActivityState)
    fun onMediaStateChanged(state: MediaState)
    fun onMediaPositionUpdated(position: Int)

}
