/*
 * Wraps a BankAccountAutocompleteTextWidget that picks the account for a bank transfer, with a
 * title and controls to close or add a new account. The views are built in onFinishInflate, so the
 * widget must come from XML before setBankAccounts is called. setBankAccounts chooses a default
 * account and passes the list to the inner widget. It then tells listener whether an account is
 * selected, and later picks in the inner widget update bankAccount and report in the same way.
 * setListeners has to run before setBankAccounts for the first report to reach anyone.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.payments

import R8.BankAccountSelectedEvent
import translation.StringTranslator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.common.R
import be.evvaria.meridianbet.core.modelui.BankAccountUI
import databinding.MainBankTransferBinding
import extensions.setVisible
import callbacks.EventCallback

/**
 * defaultValue, which is 0, is passed as the default style attribute.
 */
class MainBankTransferWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, defaultValue) {
    private var binding: MainBankTransferBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the widget is used before onFinishInflate has
     * run.
     */
    private fun getBinding(): MainBankTransferBinding = checkNotNull(binding)

    private var listener: EventCallback? = null
    private val translator = StringTranslator(context, 5)

    private var bankAccounts: List<BankAccountUI> = emptyList()
    var bankAccount: BankAccountUI? = null
        private set
    /**
     * Stays true until the first setBankAccounts call, even if that call passed an empty list.
     */
    private var primaryPending = true

    fun setBankAccounts(bankAccounts: List<BankAccountUI>) {
        this.bankAccounts = bankAccounts
        val b = getBinding()
        // The primary account is preferred only on the first fill
        val selected = if (bankAccounts.isNotEmpty()) {
            if (primaryPending) {
                bankAccounts.find { it.primary } ?: bankAccounts[0]
            } else {
                bankAccounts[0]
            }
        } else {
            null
        }
        primaryPending = false
        bankAccount = selected
        b.bankAccountTransferSection.setVisible(bankAccounts.isNotEmpty())
        b.bankAccountTransferSection.setupBankAccounts(bankAccounts, bankAccount)
        // The event carries only whether an account is selected; the account itself is read from
        // bankAccount.
        listener?.invoke(BankAccountSelectedEvent(bankAccount != null))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val rootView = LayoutInflater.from(context).inflate(2131559012, this, false)
        addView(rootView)
        val bankAccountTransferSection = ViewBindings.findChildViewById<BankAccountAutocompleteTextWidget>(rootView, 2131361846)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131361846)}")
        val closeArrow = ViewBindings.findChildViewById<ImageView>(rootView, 2131362682)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131362682)}")
        val dropDown = ViewBindings.findChildViewById<TextView>(rootView, 2131363901)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131363901)}")
        val noPaymentAccountText = ViewBindings.findChildViewById<TextView>(rootView, 2131363928)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(2131363928)}")
        binding = MainBankTransferBinding(rootView as ConstraintLayout, bankAccountTransferSection, closeArrow, dropDown, noPaymentAccountText)
        val b = getBinding()
        b.noPaymentAccountText.text = translator.invoke(R.string.bank_account_title) as CharSequence
        b.dropDown.text = translator.invoke(R.string.bank_account_add_new) as CharSequence
        // Both the close arrow and the add-new text report that no account is selected, and the
        // listener decides what follows.
        b.closeArrow.setOnClickListener {
            listener?.invoke(BankAccountSelectedEvent(false))
        }
        b.dropDown.setOnClickListener {
            listener?.invoke(BankAccountSelectedEvent(false))
        }

        // A pick in the inner widget, including null, replaces bankAccount and is reported right
        // away.
        b.bankAccountTransferSection.callback = {
            bankAccount = it
            listener?.invoke(BankAccountSelectedEvent(bankAccount != null))
        }
    }

    fun setListeners(event: EventCallback) {
        this.listener = event
    }

    companion object {
        const val defaultValue = 0
    }
}
