package fr.telrobex.player.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import fr.telrobex.player.config.FtvPlayerAttrs
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver
import fr.telrobex.player.ui.display.DisplayMode
import fr.telrobex.player.ui.views.AbstractFtvControllerView

/**
 * Keeps the widgets a subclass adds to parent, one of them shown at a time.
 */
abstract class AbstractUiManager(protected val context: Context, protected val parent: ViewGroup) : IFtvUiManager {

    protected lateinit var mAttributes: FtvPlayerAttrs
    protected lateinit var mBroadcastReceiver: FtvPlayerBroadcastReceiver
    protected lateinit var mControllerView: AbstractFtvControllerView
    protected lateinit var mLoaderView: View
    private var mCurrentView: View? = null

    protected abstract fun initControllerView(attrs: FtvPlayerAttrs): AbstractFtvControllerView

    protected open fun initLoaderView(parent: ViewGroup): View {
        return ProgressBar(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    /**
     * Shows view and hides every other child of parent; null hides them all.
     */
    protected fun setCurrentView(view: View?) {
        mCurrentView = view
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            child.visibility = if (child === view) View.VISIBLE else View.GONE
        }
    }

    protected fun toggle() {
        if (mCurrentView === mControllerView) {
            mControllerView.toggle()
        }
    }

    override fun register(displayMode: DisplayMode) {
        mBroadcastReceiver.register()
        mControllerView.register(displayMode)
    }

    override fun unregister() {
        mBroadcastReceiver.unregister()
        mControllerView.unregister()
    }

    override fun enable() {
        parent.visibility = View.VISIBLE
    }

    override fun disable() {
        parent.visibility = View.GONE
    }

    override fun onBackPressed(): Boolean = false

    override fun removeControllerItem(resourceId: Int) {
        mControllerView.removeControllerItem(resourceId)
    }
}
