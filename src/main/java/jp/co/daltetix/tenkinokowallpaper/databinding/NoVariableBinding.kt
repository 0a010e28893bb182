/*
 * Lets hand-written view holders stand as data bindings with nothing to bind: the base is told of
 * zero observed fields, and every binding hook does nothing, reports no pending work and refuses
 * any variable or field change.
 */
package jp.co.daltetix.tenkinokowallpaper.databinding

import android.view.View

import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * A layout's binding that holds its views and binds no variables.
 */
abstract class NoVariableBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    override fun executeBindings() {
    }

    override fun invalidateAll() {
    }

    override fun hasPendingBindings(): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
}
