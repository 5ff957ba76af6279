// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves. No data-binding compiler runs either: the app's binding classes are
// written by hand, and this finds a layout's binding by the compiler's naming rule.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    /** Sets the activity's content to the layout and returns that layout's binding. */
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = (activity.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        return bind(root, layoutId)
    }

    /** activity_main binds through com.example.databinding.ActivityMainBinding.bind(root). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : ViewDataBinding> bind(root: View, layoutId: Int): T {
        val name = root.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }
        val bindingClass = Class.forName("${root.context.packageName}.databinding.${name}Binding")
        return bindingClass.getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
