/*
 * Implements a card payment form that inflates its own layout, builds the binding by hand and
 * restricts what each card field accepts. Losing focus on a field runs its validator, which marks
 * the field or shows a translated error and then calls notifyValidity. notifyValidity reports to
 * onValidityChanged only when isValid changes. Saved cards reach the embedded chooser through
 * setSavedCards. The chooser's pick returns through handleCardSelected into selectedCard, which
 * getData turns into the token value. bindPaymentMethod sets termsRequired and saveCardOption,
 * which isValid and updateCheckboxVisibility read, so it must run before them.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments.monri

import translation.StringTranslator
import T8.CardNumberTextWatcher
import T8.CvvTextWatcher
import Z4.PhoneNumberHolder
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.MonriCardUI
import be.evvaria.meridianbet.core.modelui.PaymentMethodUI
import be.evvaria.meridianbet.core.usecase.model.MonriPanTokenValue
import be.evvaria.meridianbet.shared.ui.view.widget.inputs.CommonCheckBoxWidget
import be.evvaria.meridianbet.shared.ui.view.widget.inputs.CommonEditText
import databinding.MonriCardsBinding
import extensions.setVisible
import java.util.Calendar
import p7.MonriPaymentCallback
import p7.ValidityListener
import callbacks.EventCallback

class MonriCardsWidget(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {

    private val stringTranslator = StringTranslator(context, 5)
    var paymentCallback: MonriPaymentCallback? = null
    val translator: EventCallback get() = stringTranslator
    var termsCheckListener: ValidityListener? = null
    private var bindingField: MonriCardsBinding? = null
    /**
     * Throws until onFinishInflate has built the binding, so every method below depends on
     * inflation having finished.
     */
    private val binding get() = bindingField!!
    var onValidityChanged: ValidityListener? = null
    /**
     * Last value reported; starting false means a first result of true is reported and a first
     * false is not.
     */
    private var valid = false
    var saveCardOption: Boolean = false
    var termsRequired: Boolean = false
    var selectedCard: MonriCardUI? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflated without attaching and then added, so the inflated view itself becomes the
        // binding's root.
        val view = LayoutInflater.from(context).inflate(2131559017, this, false)
        addView(view)
        // Finds a required child view, failing with the resource name when it is missing
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Each lookup throws if its view is absent; the two lookups whose results are dropped only
        // check presence and are not kept in the binding.
        bindingField = run {
            val saveCardsCheckBox = requireView<CommonCheckBoxWidget>(2131362161)
            val termsCheckBox = requireView<CommonCheckBoxWidget>(2131362163)
            val savedCardsWidget = requireView<AutocompleteChooseCardMonriWidget>(2131362166)
            requireView<ImageView>(2131362766)
            val cardNumberInput = requireView<CommonEditText>(2131362879)
            val cardHolderInput = requireView<CommonEditText>(2131362880)
            val cvvInput = requireView<CommonEditText>(2131362881)
            val expiryMonthInput = requireView<CommonEditText>(2131362883)
            val expiryYearInput = requireView<CommonEditText>(2131362888)
            val savedCardsLayout = requireView<ConstraintLayout>(2131363007)
            val progressBar = requireView<ProgressBar>(2131363461)
            val cvvLabel = requireView<TextView>(2131363982)
            val expiryLabel = requireView<TextView>(2131363986)
            requireView<TextView>(2131364283)
            MonriCardsBinding(
                view as ConstraintLayout, saveCardsCheckBox, termsCheckBox, savedCardsWidget,
                cardNumberInput, cardHolderInput, cvvInput, expiryMonthInput, expiryYearInput,
                savedCardsLayout, progressBar, cvvLabel, expiryLabel
            )
        }
        with(binding) {
            expiryLabel.text = stringTranslator.invoke(R.string.all_s_card_date)
            cvvLabel.text = stringTranslator.invoke(R.string.all_s_card_cvv)
            cardNumberInput.input.addTextChangedListener(CardNumberTextWatcher(cardNumberInput.input, 0))
            // Validation runs on focus loss, not per keystroke; the holder field has no check of
            // its own and only re-evaluates validity.
            cardNumberInput.onFocusLost = { validateCardNumber() }
            expiryMonthInput.onFocusLost = { validateMonth() }
            expiryYearInput.onFocusLost = { validateYear() }
            cvvInput.input.addTextChangedListener(CvvTextWatcher(cvvInput.input, 0))
            cvvInput.onFocusLost = { validateCvv() }
            cardHolderInput.onFocusLost = { notifyValidity() }
            // A pick in the saved-card chooser is routed to handleCardSelected.
            savedCardsWidget.onCardSelected = { card -> handleCardSelected(card) }
        }
        with(binding) {
            // Spaces are allowed because the number is shown in groups. Sixteen digits plus three
            // spaces make 19 characters, e.g. "1234 5678 9012 3456". The raw input type only picks
            // the number keyboard and keeps each digits listener.
            cardNumberInput.input.keyListener = DigitsKeyListener.getInstance("0123456789 ")
            cardNumberInput.input.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            cardNumberInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19))

            // Month and year take two digits each; validateYear compares the year against the
            // two-digit current year.
            expiryMonthInput.input.keyListener = DigitsKeyListener.getInstance("0123456789")
            expiryMonthInput.input.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            expiryMonthInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))

            expiryYearInput.input.keyListener = DigitsKeyListener.getInstance("0123456789")
            expiryYearInput.input.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            expiryYearInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))

            // Digits only, capped at three, which matches the exact length validateCvv demands.
            cvvInput.input.keyListener = DigitsKeyListener.getInstance("0123456789")
            cvvInput.input.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            cvvInput.input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
        }
    }

    private fun handleCardSelected(card: MonriCardUI) {
        // Stores the token in the shared PhoneNumberHolder, then hides the saved-cards layout and
        // rechecks validity.
        PhoneNumberHolder.lastAddedPanToken = card.panToken
        selectedCard = card
        binding.savedCardsLayout.setVisible(false)
        notifyValidity()
    }

    private fun validateCardNumber() {
        // Spaces from grouping are stripped before counting, so "1234 5678 9012 3456" gives 16
        // digits and passes. Fifteen digits or a null value show the error.
        val cardNumber = binding.cardNumberInput.value?.replace(" ", "")
        if (cardNumber == null || cardNumber.length != 16) {
            binding.cardNumberInput.showError(stringTranslator.invoke(R.string.all_s_error_card))
        } else {
            binding.cardNumberInput.markValid()
        }
        notifyValidity()
    }

    private fun validateMonth() {
        val month = binding.expiryMonthInput.input.text.toString()
        // Only 1 to 12 passes: "07" gives 7 and is valid, while "00", "13" and an empty field show
        // the month error.
        if (month.isNotEmpty() && month.length <= 2) {
            val monthInt = month.toIntOrNull()
            if (monthInt != null && monthInt in 1..12) {
                binding.expiryMonthInput.markValid()
            } else {
                binding.expiryMonthInput.showError(stringTranslator.invoke(R.string.all_s_error_month))
            }
        } else {
            binding.expiryMonthInput.showError(stringTranslator.invoke(R.string.all_s_error_month))
        }
        notifyValidity()
    }

    private fun validateYear() {
        val year = binding.expiryYearInput.input.text.toString()
        val yearInt = year.toIntOrNull()
        // Two-digit form of the current year. If Calendar.YEAR % 100 is 40, then "40" and "41"
        // pass, "39" fails, and a single digit fails the length check.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100
        if (year.length == 2 && yearInt != null && yearInt >= currentYear) {
            binding.expiryYearInput.markValid()
        } else {
            binding.expiryYearInput.showError(stringTranslator.invoke(R.string.all_s_error_year))
        }
        notifyValidity()
    }

    private fun validateCvv() {
        // Exactly three characters are required; fewer show the error.
        if (binding.cvvInput.input.text.toString().length == 3) {
            binding.cvvInput.markValid()
        } else {
            binding.cvvInput.showError(stringTranslator.invoke(R.string.all_s_error_cvv))
        }
        notifyValidity()
    }

    /**
     * Hides the saved-cards layout and shows the chooser only for a non-empty list. showCards then
     * preselects the first card, which reaches handleCardSelected through onCardSelected.
     */
    fun setSavedCards(list: List<MonriCardUI>) {
        val mutableList = list.toMutableList()
        binding.savedCardsLayout.setVisible(false)
        binding.savedCardsWidget.setVisible(mutableList.isNotEmpty())
        binding.savedCardsWidget.showCards(mutableList)
    }

    fun notifyValidity() {
        // Fires only on a change: going from false to true calls the listener once, and later true
        // results call nothing.
        val newValid = isValid()
        if (valid != newValid) {
            valid = newValid
            onValidityChanged?.invoke(valid)
        }
    }

    fun isValid(): Boolean {
        // The result depends only on termsRequired and the terms checkbox: true when terms are not
        // required, else the checkbox value.
        val termsAccepted = !termsRequired || binding.termsCheckBox.value
        return termsAccepted
    }

    fun setCallback(paymentCallback: EventCallback) {
        // Throws ClassCastException for any callback that is not a MonriPaymentCallback. It also
        // lets the chooser push new card lists back through setSavedCards.
        this.paymentCallback = paymentCallback as MonriPaymentCallback
        binding.savedCardsWidget.onCardListChanged = { cards ->
            setSavedCards(cards)
        }
    }

    fun getData() = MonriPanTokenValue(
        panToken = if (selectedCard?.panToken == "new" || selectedCard?.panToken == "") null else selectedCard?.panToken
    )

    fun updateCheckboxVisibility() {
        // Reads the flags set by bindPaymentMethod, so call it afterwards.
        binding.termsCheckBox.setVisible(termsRequired)
        binding.saveCardsCheckBox.setVisible(saveCardOption)
    }

    fun hideProgress(loading: Boolean) {
        binding.progressBar.setVisible(false)
    }

    fun bindPaymentMethod(paymentMethodUI: PaymentMethodUI) {
        // A missing paymentClientParam turns off both the save-card option and the terms
        // requirement.
        saveCardOption = paymentMethodUI.paymentClientParam?.saveCardOption ?: false
        termsRequired = paymentMethodUI.paymentClientParam?.termsAndConditionsButton ?: false
        binding.cardNumberInput.setLabel(stringTranslator.invoke(R.string.all_s_card_number))
        // The date and CVV fields get empty labels; the separate labels set in onFinishInflate
        // carry their text.
        binding.expiryMonthInput.setLabel("")
        binding.expiryYearInput.setLabel("")
        binding.cvvInput.setLabel("")
        binding.cardHolderInput.setLabel(stringTranslator.invoke(R.string.all_s_card_holder))

        // Terms content and listeners are attached only when terms are required. Toggling the
        // checkbox rechecks validity, and its link click goes to termsCheckListener.
        if (termsRequired) {
            binding.termsCheckBox.setContent(
                "${stringTranslator.invoke(R.string.lm_s_i_accept)} ${stringTranslator.invoke(R.string.lm_s_terms_and_con)}",
                stringTranslator.invoke(R.string.lm_s_terms_and_con),
                paymentMethodUI.paymentClientParam?.termsAndConditionsUrl,
                false
            )
            binding.termsCheckBox.onLinkClick = termsCheckListener
            binding.termsCheckBox.onValidityChanged = { checked ->
                notifyValidity()
            }
        }
        // Always filled, whatever saveCardOption is; only updateCheckboxVisibility decides whether
        // it shows.
        binding.saveCardsCheckBox.setContent(stringTranslator.invoke(R.string.lm_s_save_card), null, null, false)
    }
}
