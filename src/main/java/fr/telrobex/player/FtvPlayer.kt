/*
 * Extends NoUiFtvPlayer with concrete UI by overriding the two factory hooks to build a UiManager
 * and an AdsUiManager from the view's context and the given parent. It also lets callers remove
 * controller items by delegating to mUiManager.
 */
package fr.telrobex.player

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import fr.telrobex.player.ui.AdsUiManager
import fr.telrobex.player.ui.UiManager

open class FtvPlayer : NoUiFtvPlayer {

    /********************************************************
     * ! ! !            VIEW CONSTRUCTORS            ! ! !  *
     ********************************************************/
    @JvmOverloads constructor(context: Context?) : super(context)
    @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * The four-argument View constructor with defStyleRes exists only from API 21, and the lint
     * check for this is suppressed here.
     */
    @SuppressLint("NewApi")
    @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    /*******************************************************************************************************************/


    /********************************************************
     * ! ! !                  LIFECYCLE               ! ! !*
     ********************************************************/

    override fun instantiateUiManager(parent: ViewGroup): UiManager {
        // Each call builds a new UiManager for the given parent and does not cache it.
        return UiManager(context, parent)
    }

    override fun instantiateAdsUiManager(parent: ViewGroup): AdsUiManager {
        return AdsUiManager(context, parent)
    }

    /**
     * Public method to remove an item from the controller by its index
     * @param index: index of the item to remove
     */
    fun removeControllerItem(index: Int) {
        // No bounds check is made here, so how an out-of-range index is handled depends on
        // UiManager.
        mUiManager.removeControllerItem(index)
    }


}
