// Stand-in for the base class of generated bindings (androidx.databinding:databinding-runtime,
// not served here): it holds the bound layout's root view.
package androidx.databinding

import android.view.View

abstract class ViewDataBinding(val root: View)
