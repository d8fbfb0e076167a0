/*
 * A collapsible picker for an exclusion limit, built from an edit text, an arrow, a clickable
 * overlay and a list of limits. onFinishInflate inflates and binds these views, so every other
 * method that reaches the views must run after it. initialize supplies the limits and the callback
 * that receives ExclusionSelectedEvent. A choice made through the list (applyLimit), selectFirst
 * or setSelected stores exclusionUI, fires that callback, writes the formatted name into the field
 * and collapses the list. The expand flag decides list visibility and styling, and onChangeExpand
 * applies it.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.limit

import adapters.ExclusionAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.limit.ExclusionLimitUI
import be.evvaria.meridianbet.shared.ui.view.widget.inputs.AutocompleteEditText
import databinding.ExclusionWidgetBinding
import extensions.setVisible
import translation.Translations
import limit.ExclusionFocusChangeListener
import limit.ExclusionSelectedEvent
import limit.ExclusionTextWatcher

class ChooseExclusionWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs, 0) {

    var exclusionUI: ExclusionLimitUI? = null

    /**
     * The !! throws NullPointerException until onFinishInflate has assigned _binding.
     */
    private val binding: ExclusionWidgetBinding get() = _binding!!

    var expand = false
    var hasFocus = false
    var limitsList: List<ExclusionLimitUI> = emptyList()
    /**
     * The raw text last passed to setText, before it is uppercased; reset clears it.
     */
    var mValue = ""
    var withdrawEvent: ((Any) -> Unit)? = null
    var onExpandEvent: ((Any) -> Unit)? = null

    fun getEditText(): EditText = binding.customEditText
    fun getValue(): ExclusionLimitUI? = exclusionUI

    /**
     * submitList only reaches the list once onFinishInflate has created the ExclusionAdapter;
     * before that, updateAdapter does nothing.
     */
    fun initialize(limits: List<ExclusionLimitUI>, event: ((Any) -> Unit)?) {
        withdrawEvent = event
        limitsList = limits
        updateAdapter()
        binding.customEditText.apply {
            setHintText("")
            addTextChangedListener(textWatcher)
        }
    }
    fun showClickableView() {
        binding.clickableView.setVisible(true)
    }
    /**
     * Clears the list highlight, the text and mValue and collapses the list, but leaves
     * exclusionUI as it was, so getValue still returns the last choice.
     */
    fun reset() {
        (binding.recyclerView.adapter as? ExclusionAdapter)?.let { adapter ->
            adapter.selectedId = ""
            adapter.notifyDataSetChanged()
        }
        expand = false
        onChangeExpand()
        // This edit runs with the watcher attached, unlike setText below, so the watcher sees the
        // cleared text.
        binding.customEditText.setText("")
        mValue = ""
    }

    /**
     * Returns at once on an empty list. Otherwise it follows the same steps as applyLimit and also
     * marks the first row as selected in the adapter.
     */
    fun selectFirst() {
        limitsList.isNotEmpty() || return
        val item = limitsList[0]
        exclusionUI = item
        expand = false
        withdrawEvent?.invoke(ExclusionSelectedEvent(item))
        // A null displayName falls back to the lowercased id. For example, id "ABC" gives "abc",
        // which goes through Translations.formatName and is then uppercased by setText.
        setText(Translations.formatName(item.displayName ?: item.id.lowercase()))
        binding.customEditText.clearFocus()
        (binding.recyclerView.adapter as? ExclusionAdapter)?.let { adapter ->
            adapter.selectedId = item.id
            adapter.notifyDataSetChanged()
        }
        onChangeExpand()
    }
    /**
     * Detaches the watcher so this programmatic text does not reach it, then moves the cursor to
     * the end and reattaches the watcher.
     */
    fun setText(amount: String) {
        binding.customEditText.removeTextChangedListener(textWatcher)
        mValue = amount
        binding.customEditText.apply {
            setText(amount.uppercase())
            setSelection(length())
            addTextChangedListener(textWatcher)
        }
    }

    //View Components
    private var _binding: ExclusionWidgetBinding? = null

    override fun onFinishInflate() {
        Log.e("onFinishInflate", "onFinishInflate")
        super.onFinishInflate()
        // Inflated with attachToRoot false and then added, so rootView is the layout's own root,
        // which is cast to ConstraintLayout below, nested inside this widget.
        val rootView = LayoutInflater.from(context).inflate(R.layout.exclusion_widget, this, false)
        addView(rootView)
        // Bind the inflated views, reporting the first missing one
        var missingId = 2131362193
        // missingId is advanced before each lookup, so the exception below names the first view
        // that is not found.
        val clickableView = ViewBindings.findChildViewById<View>(rootView, 2131362193)
        if (clickableView != null) {
            missingId = 2131362253
            val customEditText = ViewBindings.findChildViewById<AutocompleteEditText>(rootView, 2131362253)
            if (customEditText != null) {
                missingId = 2131362731
                val arrowImage = ViewBindings.findChildViewById<ImageView>(rootView, 2131362731)
                if (arrowImage != null) {
                    missingId = 2131363511
                    val recyclerView = ViewBindings.findChildViewById<RecyclerView>(rootView, 2131363511)
                    if (recyclerView != null) {
                        _binding = ExclusionWidgetBinding(
                            rootView as ConstraintLayout,
                            clickableView,
                            customEditText,
                            arrowImage,
                            recyclerView
                        )
                        // Toggling flips expand, reports it and restyles the widget.
                        binding.arrowImage.setOnClickListener { toggleExpandState() }
                        binding.customEditText.apply {
                            onFocusChangeListener = ExclusionFocusChangeListener(this@ChooseExclusionWidget)
                        }
                        // The overlay forwards its clicks to the arrow, so both toggle the list
                        // the same way.
                        binding.clickableView.setOnClickListener {
                            binding.arrowImage.performClick()
                        }
                        // The adapter is created only once, and a tapped row is routed to
                        // applyLimit.
                        if (binding.recyclerView.adapter == null)
                            binding.recyclerView.adapter = ExclusionAdapter(selected = ::applyLimit)
                        return
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private fun toggleExpandState() {
        // Each toggle reports the new expand state to onExpandEvent; selections still go to the
        // callback given to initialize.
        expand = expand.not()
        onExpandEvent?.invoke(expand)
        onChangeExpand()
    }
    /**
     * Selection callback for list rows. Unlike selectFirst and setSelected, it does not set
     * adapter.selectedId itself.
     */
    private fun applyLimit(it: ExclusionLimitUI) {
        exclusionUI = it
        expand = false
        withdrawEvent?.invoke(ExclusionSelectedEvent(it))
        setText(Translations.formatName(it.displayName ?: it.id.lowercase()))
        binding.customEditText.clearFocus()
        onChangeExpand()
    }
    private fun updateAdapter() {
        (binding.recyclerView.adapter as? ExclusionAdapter)?.submitList(limitsList)
    }

    /**
     * Call this after every change to expand; it is the only place that syncs style and list
     * visibility with the flag.
     */
    private fun onChangeExpand() {
        Log.e("onChangeExpand", "$expand")
        updateStyle()
        binding.recyclerView.setVisible(expand)
    }

    fun updateStyle() {
        binding.apply {
            // Expanded shows the downward arrow and the selected background; collapsed shows the
            // right arrow and the deselected one.
            arrowImage.setImageResource(if (expand) R.drawable.ic_arrow_bottom_black else R.drawable.ic_arrow_right_black)
            customEditText.setBackground(if (expand) R.drawable.limit_autocomplete_selected_bg else R.drawable.withdraw_autocomplete_textview_deselected)
        }
    }

    /**
     * Initialised during construction, before onFinishInflate, so initialize and setText can
     * attach it.
     */
    private val textWatcher = ExclusionTextWatcher(this)




    fun setExpandListener(onChangeEvent: (Any) -> Unit){
        onExpandEvent = onChangeEvent
    }

    /**
     * An empty list returns without touching exclusionUI. An id with no match sets exclusionUI to
     * null and returns with no event, text or expand change.
     */
    fun setSelected(id: String) {
        limitsList.isNotEmpty() || return
        val item = limitsList.firstOrNull { it.id == id }
        exclusionUI = item
        item ?: return
        expand = false
        withdrawEvent?.invoke(ExclusionSelectedEvent(item))
        setText(Translations.formatName(item.displayName ?: item.id.lowercase()))
        binding.customEditText.clearFocus()
        (binding.recyclerView.adapter as? ExclusionAdapter)?.let { adapter ->
            adapter.selectedId = item.id
            adapter.notifyDataSetChanged()
        }
        onChangeExpand()
    }
}
