/*
 * Shows the chosen saved card with a collapsible list of other cards, an entry whose id is "new"
 * and a last-transaction entry. bindCards inflates the layout if needed, selects the first card
 * and creates the ChooseVivaCardAdapter once. Header taps call toggleRecyclerView, and picks from
 * the adapter come back through selectCard with fromList true, which closes the list. selectCard
 * fills the selected row from the card's brand and masked number or from a translated label, wires
 * the action button, and hands every picked card to onCardSelectedListener.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments.vivanative

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.VivaNativeCardUI
import databinding.VivaCardBinding
import extensions.hideKeyboard
import extensions.loadCardBrandImage
import extensions.setVisible
import translation.Translations
import vivacard.ChooseVivaCardAdapter

class AutocompleteChooseVivaCardWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    companion object {
        const val INITIAL_INDEX = 0
    }

    private var _binding: VivaCardBinding? = null
    private val binding get() = _binding!!
    val translator = Translations.createStringTranslator(context)
    var recyclerVisible = false
    var list = listOf<VivaNativeCardUI>()
    var onCardSelectedListener: ((VivaNativeCardUI) -> Unit)? = null
    /**
     * Id of the current pick. Lookups match by id, so cards sharing an id display as the first of
     * them in list.
     */
    var selectedCardId: String = ""

    /**
     * Reads the adapter's choice, not selectedCardId. Throws unless bindCards has set the adapter.
     */
    val value get() = (binding.recyclerViewValues.adapter as ChooseVivaCardAdapter).selectedCardId

    var onNewCardClickListener: ((VivaNativeCardUI) -> Unit)? = null

    fun bindCards(list: List<VivaNativeCardUI>) {
        this.list = list
        // Inflated once, here only when onFinishInflate has not, so no stale copy stays on screen.
        if (_binding == null) _binding = VivaCardBinding.inflate(LayoutInflater.from(context), this)
        with(binding) {
            textViewCardNumberLabel.text = translator.invoke(R.string.all_s_card_number)
            textViewAddNewLabel.text = translator.invoke(R.string.all_s_add_new)
            layoutNewCard.setOnClickListener { toggleRecyclerView() }
            layoutSelectedCard.setOnClickListener { toggleRecyclerView() }
        }
        // Empty input selects nothing and fires no listener.
        if (list.isNotEmpty()) {
            selectedCardId = list[INITIAL_INDEX].id
            selectCard(list[INITIAL_INDEX], false)
        }
        // Built once with the first selected id; later calls only submit the new list.
        if (binding.recyclerViewValues.adapter == null) {
            binding.recyclerViewValues.adapter =
                ChooseVivaCardAdapter(selectedCardId, { card -> selectCard(card, true) }, { selectedNewCard -> selectCard(selectedNewCard, true) })
        }
        (binding.recyclerViewValues.adapter as ChooseVivaCardAdapter?)?.submitList(this.list)
    }

    /**
     * Opening turns the arrow down and hides the keyboard; closing turns it right.
     */
    fun toggleRecyclerView() {
        recyclerVisible = !recyclerVisible
        binding.recyclerViewValues.setVisible(recyclerVisible)
        binding.imageViewArrow.setImageDrawable(
            context.getDrawable(
                if (recyclerVisible) R.drawable.ic_arrow_down_theme
                else R.drawable.ic_arrow_right_theme
            )
        )
        if (recyclerVisible) {
            context.hideKeyboard(binding.recyclerViewValues)
        }
    }

    fun selectCard(card: VivaNativeCardUI, fromList: Boolean) {
        binding.run {
            textViewMessage.setText("")
            textViewMessage.setTextColor(context.getColor(R.color.secondary_text_color))
            layoutNewCard.setBackgroundResource(R.drawable.background_edit_text_unfocused)
            layoutSelectedCard.setBackgroundResource(R.drawable.background_edit_text_unfocused)
        }
        // Closes the open list after a tap in it. The initial pick from bindCards passes false.
        if (fromList) {
            toggleRecyclerView()
        }
        selectedCardId = card.id
        // For "new", or for an id missing from list, the shown text and button keep their previous
        // state and only the row visibility below changes.
        if(selectedCardId != "new"){
            val selectedCard = list.find { it.id == selectedCardId }
            selectedCard?.let { card->
                binding.buttonCardAction.setVisible(!card.isLastCard)
                binding.imageViewBrand.setVisible(!card.isLastCard)
                // Each pick replaces the handler, so a click passes the card chosen most recently.
                binding.buttonCardAction.setOnClickListener { onNewCardClickListener?.invoke(card) }
           if(card.isLastCard){
               binding.textViewSelectedCard.text = translator.invoke(R.string.payment_viva_pay_with_last_transaction)
            }else{
               // A null brand is passed as an empty string.
               loadCardBrandImage(card.brand ?: "", binding.imageViewBrand)
               binding.textViewSelectedCard.text = card.maskedCardNumber
           }
            }
        }
        binding.layoutNewCard.setVisible(selectedCardId == "new")
        binding.layoutSelectedCard.setVisible(selectedCardId != "new")
        // Receives the card object passed in, including the "new" entry and the initial pick from
        // bindCards.
        onCardSelectedListener?.invoke(card)
    }

    /**
     * The layout is inflated here for XML use, and bindCards then reuses this binding.
     */
    override fun onFinishInflate() {
        _binding = VivaCardBinding.inflate(LayoutInflater.from(context), this)
        super.onFinishInflate()
    }
}
