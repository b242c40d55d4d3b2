/*
 * Base for views built from a layout resource: construction inflates getLayoutRes into main
 * without attaching it to parent, then calls initView.
 */
package `object`.setting_view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

abstract class BaseLayout(protected val context: Context?, protected val parent: RelativeLayout) : View.OnClickListener {
    protected var main: View? = null

    /**
     * Subclass overrides run here before the subclass's own property initializers.
     */
    init {
        main = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false)
        initView()
    }

    protected abstract fun getLayoutRes(): Int
    abstract fun initView()
    fun getView(): View? {
        return main
    }

    val isShown: Boolean?
        get() = main?.isShown
}
