// Stand-in for the class that the data-binding code generator makes for an app (none runs in this
// build): the component that binding adapters would come from. This app's layouts use none.
package androidx.databinding

interface DataBindingComponent
