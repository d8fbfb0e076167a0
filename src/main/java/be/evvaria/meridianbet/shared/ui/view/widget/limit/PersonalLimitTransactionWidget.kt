/*
 * A full-width vertical container that refreshes its PersonalLimitItem children with new data and
 * reads their data back as a form. bindTransactionData matches each child to incoming data by its
 * unique() key, and getForm collects child data, filtering weekly-deposit items by a config flag.
 * Children of other types are skipped by both methods.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.limit

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import be.evvaria.meridianbet.core.api.dto.response.egames.ExceedLimitUI
import be.evvaria.meridianbet.core.modelui.limit.LimitTransactionDataUI
import config.AppConfigHolder
import limit.ItemTopEvent
import limit.PersonalLimitItem
import model.LimitItemData

class PersonalLimitTransactionWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs, 0) {

    var items: List<LimitTransactionDataUI> = emptyList()
    var exceedLimit: ExceedLimitUI? = null
    var event: ((Any) -> Unit)? = null

    /**
     * Read once, when the widget is constructed. A missing configuration counts as false.
     */
    val eGamesWeeklyDepositLimit : Boolean = AppConfigHolder.configuration?.eGamesWeeklyDepositLimit ?: false

    init {
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * For example, with children keyed A and B and items holding only B's key, B is rebound and
     * reports its top when emit is true, while A gets onUnlink.
     */
    fun bindTransactionData(items: ArrayList<LimitItemData>, emit: Boolean) {
        repeat(childCount) {
            if (getChildAt(it) is PersonalLimitItem) {
                val child = (getChildAt(it) as PersonalLimitItem)
                val item = items.find { data -> data.unique() == child.data?.unique().orEmpty() }
                val linked = item != null
                item?.let { data ->
                    child.onBind(data)
                    if (emit) event?.invoke(ItemTopEvent(child.top))
                }
                if (!linked)
                    child.onUnlink()
            }
        }
    }

    /**
     * Children with null data are skipped. Weekly-deposit data is left out only while
     * eGamesWeeklyDepositLimit is true, and all other data is kept in child order.
     */
    fun getForm(): List<LimitTransactionDataUI> {
        val result = mutableListOf<LimitTransactionDataUI>()
        repeat(childCount) {
            if (getChildAt(it) is PersonalLimitItem) {
                (getChildAt(it) as PersonalLimitItem).data?.let { data ->
                    if(data.isWeeklyDeposit()) {
                        if(!eGamesWeeklyDepositLimit) {
                            result.add(data)
                        }
                    }else {
                        result.add(data)
                    }
                }
            }
        }
        return result
    }

    fun setListener(everyEvent: (Any) -> Unit) {
        event = everyEvent
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
