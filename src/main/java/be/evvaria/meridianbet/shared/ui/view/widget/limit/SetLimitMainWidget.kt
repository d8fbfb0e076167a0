/*
 * A full-width vertical container that treats its SetLimitItemWidget children as one form: it
 * checks that every item has a value, collects each item's data and pushes one default value to
 * all of them. Children of other types are ignored.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.limit

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import be.evvaria.meridianbet.core.modelui.limit.LimitTransactionDataUI
import limit.SetLimitItemWidget

class SetLimitMainWidget  @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs, 0) {

    var items: List<LimitTransactionDataUI> = emptyList()

    var event: ((Any) -> Unit)? = null

    init {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Returns false at the first item whose value is null. It returns true when there are no such
     * items at all.
     */
    fun isComplete(): Boolean {
        repeat(childCount) {
            if(getChildAt(it)is SetLimitItemWidget){
                if((getChildAt(it)as SetLimitItemWidget).value==null)
                    return false
            }
        }
        return true
    }

    /**
     * Adds each item's data in view order, whether or not its value has been filled.
     */
    fun getForm(): List<LimitTransactionDataUI> {
        val result= mutableListOf<LimitTransactionDataUI>()
        repeat(childCount) {
            if(getChildAt(it)is SetLimitItemWidget){
                (getChildAt(it)as SetLimitItemWidget).data.let(result::add)
            }
        }
        return result

    }

    /**
     * The same default, even null, is forwarded to every item.
     */
    fun setDefaultValue(defaultValue: Double?) {
        repeat(childCount) {
            if(getChildAt(it)is SetLimitItemWidget){
                (getChildAt(it)as SetLimitItemWidget).setDefaultValue(defaultValue)
            }
        }
    }


    fun setListener(everyEvent: (Any) -> Unit) {
        event = everyEvent
    }


    companion object {
        const val DEFAULT_COUNT = 0
    }
}
