/*
 * Lets the user type a bet shop name, shows the matching shops in a list under the field and keeps
 * the one the user picks. Each edit goes through textWatcher, which stores the text in mValue,
 * opens the list and filters betShops again. Picking a row in BetShopAdapter stores betShopUI,
 * closes the list and sends a BetShopSelectedEvent through withdrawEvent. setupBetShops supplies
 * the shops and attaches the watcher, so typing has no effect before it is called. The expand flag
 * decides the arrow icon, the field background and whether the list is visible.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments

import R8.BetShopAdapter
import R8.BetShopSelectedEvent
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.BetShopUI
import be.evvaria.meridianbet.shared.ui.view.widget.inputs.AutocompleteCustomEditText
import databinding.InputBetShopBinding
import extensions.setVisible
import callbacks.EventCallback

class InputBetShopWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    /**
     * Assigned once in init, so every later getBinding call can rely on it.
     */
    private var binding: InputBetShopBinding? = null
    private fun getBinding(): InputBetShopBinding {
        return binding!!
    }

    var event: EventCallback? = null
    var withdrawEvent: EventCallback? = null
    /**
     * True while the shop list is open; toggled by the arrow, set by typing and cleared by a
     * selection.
     */
    private var expand = false
    var betShopUI: BetShopUI? = null
    /**
     * Mirrors the edit text's focus; refreshExpandState reports an empty selection only while this
     * is false.
     */
    var hasFocus = false

    /**
     * Current filter text, matched case-insensitively as a substring of each shop name.
     */
    var mValue: String = ""
    var betShops: List<BetShopUI> = emptyList()

    /**
     * Every edit opens the list, including deletions, so clearing the field shows all shops.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            mValue = s.toString()
            expand = true
            filterBetShops()
            updateArrowAndBackground()
            getBinding().recyclerViewItems.setVisible(expand)
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    init {
        // Inflated without attaching and then added by hand, so rootView is the layout's own root,
        // which is later cast to ConstraintLayout.
        val rootView = LayoutInflater.from(context).inflate(2131558859, this, false)
        addView(rootView)
        // Each lookup throws if its child is missing, so an incomplete layout fails when the
        // widget is constructed.
        val autocompleteEditText = ViewBindings.findChildViewById<AutocompleteCustomEditText>(rootView, 2131362253)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362253)}")
        val arrow = ViewBindings.findChildViewById<ImageView>(rootView, 2131362731)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362731)}")
        // Required by the layout, but not kept in the binding
        ViewBindings.findChildViewById<ImageView>(rootView, 2131362838)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362838)}")
        val rvBetShops = ViewBindings.findChildViewById<RecyclerView>(rootView, 2131363511)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131363511)}")
        binding = InputBetShopBinding(rootView as ConstraintLayout, autocompleteEditText, arrow, rvBetShops)
        
        arrow.setOnClickListener {
            expand = !expand
            refreshExpandState()
        }

        autocompleteEditText.setOnFocusChangeListener { _, hasFocus ->
            this.hasFocus = hasFocus
        }

        // filterBetShops casts the adapter to BetShopAdapter, so an adapter of any other type
        // would get no list updates.
        if (rvBetShops.adapter == null) {
            rvBetShops.adapter = BetShopAdapter { onBetShopSelected(it) }
        }
    }

    /**
     * Only sets the flag; the arrow, background and list change when refreshExpandState or
     * updateArrowAndBackground runs next.
     */
    fun setExpand(expand: Boolean) {
        this.expand = expand
    }

    fun getValue(): BetShopUI? {
        return betShopUI
    }

    fun getEditText(): EditText = getBinding().customEditText

    /**
     * The initial filter uses the current mValue; with an empty mValue every shop matches, because
     * contains("") is true.
     */
    fun setupBetShops(betShops: List<BetShopUI>, event: EventCallback) {
        this.withdrawEvent = event
        this.betShops = betShops
        filterBetShops()
        val binding = getBinding()
        binding.customEditText.setHintText("")
        binding.customEditText.addTextChangedListener(textWatcher)
    }

    /**
     * expand is set to false before refreshExpandState, so the text that setText shows is not
     * cleared again; setText detaches the watcher, so showing the name does not reopen the list.
     */
    private fun onBetShopSelected(betShop: BetShopUI) {
        betShopUI = betShop
        expand = false
        withdrawEvent?.invoke(BetShopSelectedEvent(betShop))
        setText(betShop.name.orEmpty())
        getBinding().customEditText.clearFocus()
        refreshExpandState()
    }

    /**
     * Opening clears the text and mValue so the full list shows. Once betShopUI is set, typing
     * never clears it, so the null report below can fire only before the first pick.
     */
    fun refreshExpandState() {
        if (expand) {
            getBinding().customEditText.setText("")
            mValue = ""
            filterBetShops()
        }
        if (!hasFocus && betShopUI == null) {
            withdrawEvent?.invoke(BetShopSelectedEvent(null))
        }
        updateArrowAndBackground()
        getBinding().recyclerViewItems.setVisible(expand)
    }

    /**
     * A null error restores the background for the current expand state; any other value paints
     * the field red, and the message text is not shown.
     */
    fun showError(error: String?) {
        if (error == null) {
            updateArrowAndBackground()
        } else {
            val editText = getBinding().customEditText
            editText.background = editText.context.getDrawable(R.drawable.edit_text_row_red)
        }
    }

    fun filterBetShops() {
        // Example: mValue "Ce" with names "Centar", "Novi" and null keeps only "Centar"; a null
        // name counts as "", which matches only an empty mValue.
        val filteredItems = betShops.filter { it.name.orEmpty().lowercase().contains(mValue.lowercase()) }
        filteredItems.isEmpty()
        val adapter = getBinding().recyclerViewItems.adapter as? BetShopAdapter
        adapter?.submitList(filteredItems)
    }

    fun updateArrowAndBackground() {
        val binding = getBinding()
        binding.arrow.setImageResource(
            if (expand) R.drawable.ic_arrow_bottom_black
            else R.drawable.ic_arrow_right_black
        )
        val bg = context.getDrawable(
            if (!expand) R.drawable.withdraw_autocomplete_textview_deselected
            else R.drawable.withdraw_autocomplete_textview_selected
        )
        binding.customEditText.background = bg
    }

    /**
     * The watcher is detached so text set from code neither opens the list nor filters it, while
     * mValue still follows the new text and the cursor moves to the end.
     */
    fun setText(text: String) {
        val binding = getBinding()
        binding.customEditText.removeTextChangedListener(textWatcher)
        mValue = text
        binding.customEditText.setText(text)
        binding.customEditText.setSelection(binding.customEditText.length())
        binding.customEditText.addTextChangedListener(textWatcher)
    }
}
