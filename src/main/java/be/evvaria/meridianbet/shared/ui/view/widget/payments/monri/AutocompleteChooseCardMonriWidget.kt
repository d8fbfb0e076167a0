/*
 * Shows a list of saved payment cards that expands and collapses, lets the user pick one, and
 * displays the picked card's brand, number and expiry date. showCards stores the list and inflates
 * the layout if it is missing. It then preselects the first card and creates the adapter once,
 * wiring item clicks back into selectCard. selectCard shares the list and panToken fields to fill
 * the detail views. It switches between the new-card and saved-card headers and reports the pick
 * through onCardSelected. recyclerVisible is flipped only by toggleRecycler and decides both list
 * visibility and the arrow icon.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments.monri

import A7.CardInfoClickListener
import translation.StringTranslator
import T8.ChooseCardClickListener
import T8.ChooseMonriCardAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.MonriCardUI
import databinding.AutocompleteChooseCardMonriBinding
import extensions.CardBrandImageLoader
import extensions.hideKeyboard
import extensions.setVisible
import callbacks.EventCallback

class AutocompleteChooseCardMonriWidget(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    private val stringTranslator = StringTranslator(context, 5)
    /**
     * Exposes the same translator instance under the EventCallback type.
     */
    val translator: EventCallback get() = stringTranslator
    /**
     * Starts false, so the first toggleRecycler call opens the list.
     */
    var recyclerVisible = false
    private var _binding: AutocompleteChooseCardMonriBinding? = null
    /**
     * Throws until the layout is inflated, so toggleRecycler, selectCard and value need
     * onFinishInflate or showCards to have run first.
     */
    private val binding get() = _binding!!
    var onCardListChanged: ((List<MonriCardUI>) -> Unit)? = null
    var onCardSelected: ((MonriCardUI) -> Unit)? = null
    /**
     * Token of the current selection; the literal "new" marks the add-new choice and hides the
     * saved-card details.
     */
    var panToken: String = ""
    /**
     * Cast requires the adapter installed by showCards; before that it throws.
     */
    val value: String? get() = (binding.recyclerViewValues.adapter as ChooseMonriCardAdapter).selectedValue
    var list: List<MonriCardUI> = emptyList()

    override fun onFinishInflate() {
        _binding = AutocompleteChooseCardMonriBinding.inflate(LayoutInflater.from(context), this)
        super.onFinishInflate()
    }

    fun showCards(list: List<MonriCardUI>) {
        this.list = list
        // The layout is inflated once, here only when onFinishInflate has not; later calls set
        // every text, listener and list below on the same views.
        if (_binding == null) _binding = AutocompleteChooseCardMonriBinding.inflate(LayoutInflater.from(context), this)
        binding.cardNumberLabel.text = stringTranslator.invoke(R.string.all_s_card_number)
        binding.addNewText.text = stringTranslator.invoke(R.string.all_s_add_new)

        binding.newCardHeader.setOnClickListener(ChooseCardClickListener(binding, this, 0))

        binding.savedCardHeader.setOnClickListener(ChooseCardClickListener(binding, this, 1))

        // Preselects the first card with toggle false, so the list stays as it is. This still
        // fires onCardSelected. An empty list keeps the previous panToken and selection.
        if (list.isNotEmpty()) {
            panToken = list[0].panToken
            selectCard(list[0], false)
        }
        // Built once, seeded with the panToken known at that moment; later calls only submit the
        // new list. Item clicks go through selectCard with toggle true, so picking a card also
        // flips the list.
        if (binding.recyclerViewValues.adapter == null) {
            binding.recyclerViewValues.adapter =
                ChooseMonriCardAdapter(panToken, { card ->
                    selectCard(card, true)
                }, { selectedCard ->
                    onCardSelected?.invoke(selectedCard)
                })
        }
        (binding.recyclerViewValues.adapter as ChooseMonriCardAdapter?)?.submitList(this.list)
    }


    fun toggleRecycler() {
        recyclerVisible = !recyclerVisible
        binding.recyclerViewValues.setVisible(recyclerVisible)
        binding.arrowImage.setImageDrawable(
            context.getDrawable(
                if (recyclerVisible) R.drawable.ic_arrow_down_theme else R.drawable.ic_arrow_right_theme
            )
        )
        if (recyclerVisible) {
            hideKeyboard(context, binding.recyclerViewValues)
        }
    }

    fun selectCard(card: MonriCardUI, toggle: Boolean) {
        with(binding) {
            // Resets the selected text and its colour and unfocuses both headers before the new
            // choice is applied.
            selectedCardText.text = ""
            val color = context.getColor(R.color.secondary_text_color)
            selectedCardText.setTextColor(color)
        }
        binding.newCardHeader.setBackgroundResource(R.drawable.background_edit_text_unfocused)
        binding.savedCardHeader.setBackgroundResource(R.drawable.background_edit_text_unfocused)
        if (toggle) {
            toggleRecycler()
        }
        panToken = card.panToken
        if (panToken != "new") {
            // Details come from the stored list by token, so a card whose token is not in list
            // leaves the previous details on screen.
            val selectedCard = list.find { it.panToken == panToken }
            if (selectedCard != null) {
                with(binding) {
                    // Rebound on every selection so the delete button always carries the card
                    // currently shown.
                    deleteButton.setOnClickListener(CardInfoClickListener(28, this@AutocompleteChooseCardMonriWidget, selectedCard))
                    CardBrandImageLoader.load(selectedCard.cardType, cardBrandImage)
                    cardNumberText.text = selectedCard.display()
                    expireLabel.text = stringTranslator.invoke(R.string.lm_expire)
                    expireDateText.text = selectedCard.displayDate()
                }
            }
        }
        binding.newCardHeader.setVisible(panToken == "new")
        binding.savedCardHeader.setVisible(panToken != "new")
        // Receives the card passed in, even when it was not found in list.
        onCardSelected?.invoke(card)
    }
}
