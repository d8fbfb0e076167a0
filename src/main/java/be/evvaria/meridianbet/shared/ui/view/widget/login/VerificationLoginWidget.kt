/*
 * Builds a six-box code entry view. onFinishInflate inflates the layout, binds six digit boxes, a
 * code input and a separator, and wires listeners. Strings from the code input's listener go to
 * distributeDigits, which places one uppercase character per box according to the string's length.
 * The sixth box's listener goes to handleCodeEntered, which hides the keyboard and hands fullCode
 * to onCodeComplete. setText lets callers push a whole code through the same input. Every member
 * that reads currentBinding needs onFinishInflate to have run first, because binding is lateinit.
 */
package be.evvaria.meridianbet.shared.ui.view.widget.login

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import be.evvaria.meridianbet.shared.R
import callbacks.CodeCompleteCallback
import databinding.VerificationLoginBinding
import extensions.applyBackgroundStyle
import extensions.hideKeyboard
import extensions.setClickListener

class VerificationLoginWidget(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    /**
     * Receives the joined code from handleCodeEntered. While it is null, a completed code only
     * hides the keyboard.
     */
    var onCodeComplete: CodeCompleteCallback? = null

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * An empty string is ignored, so emptying the sixth box sends nothing. For any other value
         * it reports fullCode rather than the string it was given, so the callback always sees all
         * six boxes joined.
         */
        @JvmStatic
        fun handleCodeEntered(verificationLoginWidget: VerificationLoginWidget, code: String) {
            if (code.isNotEmpty()) {
                val context: Context = verificationLoginWidget.context
                hideKeyboard(context, verificationLoginWidget.currentBinding.codeDigit6)
                verificationLoginWidget.onCodeComplete?.invoke(verificationLoginWidget.fullCode)
            }
        }

        // Copies the newest character of the hidden input into its digit box and clears the next box
        @JvmStatic
        fun distributeDigits(verificationLoginWidget: VerificationLoginWidget, str: String) {
            // The input's length picks the box. For "ab" the length is 2, so box 2 gets "B" and
            // box 3 is emptied. Deleting back to "a" lands in case 1, which rewrites box 1 and
            // empties box 2; this is how a shorter input clears the trailing box. Length 0 empties
            // box 1, and lengths above 6 match no case and change nothing.
            when (str.length) {
                0 -> clearText(verificationLoginWidget.currentBinding.codeDigit1)
                1 -> {
                    verificationLoginWidget.currentBinding.codeDigit1.setText(str[0].toString().uppercase())
                    clearText(verificationLoginWidget.currentBinding.codeDigit2)
                }

                2 -> {
                    verificationLoginWidget.currentBinding.codeDigit2.setText(str[1].toString().uppercase())
                    clearText(verificationLoginWidget.currentBinding.codeDigit3)
                }

                3 -> {
                    verificationLoginWidget.currentBinding.codeDigit3.setText(str[2].toString().uppercase())
                    clearText(verificationLoginWidget.currentBinding.codeDigit4)
                }

                4 -> {
                    verificationLoginWidget.currentBinding.codeDigit4.setText(str[3].toString().uppercase())
                    clearText(verificationLoginWidget.currentBinding.codeDigit5)
                }

                5 -> {
                    verificationLoginWidget.currentBinding.codeDigit5.setText(str[4].toString().uppercase())
                    clearText(verificationLoginWidget.currentBinding.codeDigit6)
                }

                // Length 6 has no following box to clear.
                6 -> verificationLoginWidget.currentBinding.codeDigit6.setText(str[5].toString().uppercase())
            }
        }

        /**
         * An already empty box is left untouched, so no edit is made to it. Otherwise its Editable
         * is cleared in place.
         */
        @JvmStatic
        fun clearText(editText: EditText) {
            if (editText.text == null || editText.text.isEmpty()) {
                return
            }
            editText.text.clear()
        }
    }

    /**
     * Assigned once in onFinishInflate. Reading it, or currentBinding, earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VerificationLoginBinding

    private val currentBinding: VerificationLoginBinding
        get() = binding

    /**
     * Joins the six boxes' current text in order. Empty boxes add nothing, so boxes holding A, B
     * and four empties give "AB"; the result can be shorter than six characters.
     */
    val fullCode: String
        get() {
            return String.format(
                "%s%s%s%s%s%s",
                currentBinding.codeDigit1.getText(),
                currentBinding.codeDigit2.getText(),
                currentBinding.codeDigit3.getText(),
                currentBinding.codeDigit4.getText(),
                currentBinding.codeDigit5.getText(),
                currentBinding.codeDigit6.getText()
            )
        }

    override fun onFinishInflate() {
        // The layout is inflated without attaching, then added as the single child. Its root is
        // cast to ConstraintLayout for the binding, so a layout with another root type would fail
        // that cast.
        val view: View = LayoutInflater.from(context).inflate(R.layout.verification_login, this, false)
        addView(view)
        // Required views are looked up in a fixed order. The first one missing throws a
        // NullPointerException with its resource name, and no binding is made.
        val codeDigit1: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_1)
        if (codeDigit1 == null) {
            val missingId = view.resources.getResourceName(R.id.code_digit_1)
            throw NullPointerException("Missing required view with ID: $missingId")
        } else {
            val codeDigit2: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_2)
            if (codeDigit2 == null) {
                val missingId = view.resources.getResourceName(R.id.code_digit_2)
                throw NullPointerException("Missing required view with ID: $missingId")
            } else {
                val codeDigit3: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_3)
                if (codeDigit3 == null) {
                    val missingId = view.resources.getResourceName(R.id.code_digit_3)
                    throw NullPointerException("Missing required view with ID: $missingId")
                } else {
                    val codeDigit4: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_4)
                    if (codeDigit4 == null) {
                        val missingId = view.resources.getResourceName(R.id.code_digit_4)
                        throw NullPointerException("Missing required view with ID: $missingId")
                    } else {
                        val codeDigit5: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_5)
                        if (codeDigit5 == null) {
                            val missingId = view.resources.getResourceName(R.id.code_digit_5)
                            throw NullPointerException("Missing required view with ID: $missingId")
                        } else {
                            val codeDigit6: EditText? = ViewBindings.findChildViewById(view, R.id.code_digit_6)
                            if (codeDigit6 == null) {
                                val missingId = view.resources.getResourceName(R.id.code_digit_6)
                                throw NullPointerException("Missing required view with ID: $missingId")
                            } else {
                                val codeInput: EditText? = ViewBindings.findChildViewById(view, R.id.code_input)
                                if (codeInput == null) {
                                    val missingId = view.resources.getResourceName(R.id.code_input)
                                    throw NullPointerException("Missing required view with ID: $missingId")
                                } else {
                                    val separatorView: View? = ViewBindings.findChildViewById(view, R.id.separator_view)
                                    if (separatorView == null) {
                                        val missingId = view.resources.getResourceName(R.id.separator_view)
                                        throw NullPointerException("Missing required view with ID: $missingId")
                                    } else {
                                        binding = VerificationLoginBinding(
                                            view as ConstraintLayout,
                                            codeDigit1,
                                            codeDigit2,
                                            codeDigit3,
                                            codeDigit4,
                                            codeDigit5,
                                            codeDigit6,
                                            codeInput,
                                            separatorView
                                        )
                                        // Called only after binding is set, so everything below
                                        // can use currentBinding.
                                        super.onFinishInflate()
                                        // Strings delivered by the code input's listener are
                                        // spread over the boxes by distributeDigits.
                                        setClickListener(currentBinding.codeInput) {
                                            distributeDigits(this, it)
                                        }
                                        // Boxes 1 to 5 get listeners with empty bodies. Only box 6
                                        // passes its string on, to handleCodeEntered.
                                        setClickListener(currentBinding.codeDigit1) { }
                                        setClickListener(currentBinding.codeDigit2) { }
                                        setClickListener(currentBinding.codeDigit3) { }
                                        setClickListener(currentBinding.codeDigit4) { }
                                        setClickListener(currentBinding.codeDigit5) { }
                                        setClickListener(currentBinding.codeDigit6) {
                                            handleCodeEntered(this, it)
                                        }
                                        // Each box's background drawable goes through
                                        // applyBackgroundStyle, one call per box.
                                        currentBinding.codeDigit1
                                            .background
                                            .applyBackgroundStyle()
                                        currentBinding.codeDigit2
                                            .background
                                            .applyBackgroundStyle()
                                        currentBinding.codeDigit3
                                            .background
                                            .applyBackgroundStyle()
                                        currentBinding.codeDigit4
                                            .background
                                            .applyBackgroundStyle()
                                        currentBinding.codeDigit5
                                            .background
                                            .applyBackgroundStyle()
                                        currentBinding.codeDigit6
                                            .background
                                            .applyBackgroundStyle()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Feeds a full six-character code into the hidden input one character at a time
    fun setText(text: String) {
        // Any other length is ignored and leaves the input and the boxes as they were.
        if (text.length == 6) {
            // Text is appended one character per setText so that each length from 1 to 6 reaches
            // distributeDigits, which writes only the newest character. The input is emptied
            // first, so earlier text cannot shift the characters into other boxes.
            currentBinding.codeInput.setText("")
            for (c: Char in text.toCharArray()) {
                // Each pass reads the input back and sets it one character longer. For "abc123"
                // the input goes through "a" and "ab" up to "abc123".
                currentBinding.codeInput.setText(currentBinding.codeInput.getText().toString() + c)
            }
        }
    }
}
