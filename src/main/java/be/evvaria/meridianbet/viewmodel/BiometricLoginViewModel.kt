/*
 * Stores and recovers biometric login credentials. The username and password are encrypted with
 * the cipher that a successful BiometricPrompt returns, then saved in EncryptedPreferences under
 * the key ciphertext_wrapper. The IV kept in that wrapper later yields a decryption cipher for the
 * same key alias. Callers fetch the encryption cipher for the prompt first and save after
 * authentication; decryption is possible only once something has been saved. Each preferences
 * access casts a dependency's property to EncryptedPreferences, which throws ClassCastException if
 * it holds another type.
 */
package be.evvaria.meridianbet.viewmodel

import androidx.biometric.BiometricPrompt
import androidx.compose.ui.platform.r0_2
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import be.evvaria.meridianbet.core.usecase.model.SaveLoginCredentialsInSharedPreferencesValue
import be.evvaria.meridianbet.core.usecase.model.SignInValue

import javax.crypto.Cipher

import resource.Resource
import resource.SuccessResource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import livedata.map

import biometric.BiometricCipherUseCase
import biometric.CipherStore
import biometric.CredentialsUseCase
import biometric.DeleteCredentialsUseCase
import biometric.FingerprintDeniedUseCase
import biometric.SaveCredentialsUseCase
import biometric.SignInUseCase

import security.EncryptedPreferences

class BiometricLoginViewModel(
    private val saveCredentialsUseCase: SaveCredentialsUseCase,
    private val credentialsUseCase: CredentialsUseCase,
    private val signInUseCase: SignInUseCase,
    private val keyStoreUseCase: CredentialsUseCase,
    private val cipherStore: CipherStore,
    private val biometricCipherUseCase: BiometricCipherUseCase,
    private val sharedPreferencesStore: SaveCredentialsUseCase,
    private val context: r0_2,
    private val fingerprintDeniedUseCase: FingerprintDeniedUseCase,
    private val deleteCredentialsUseCase: DeleteCredentialsUseCase,
    private val authStore: CredentialsUseCase
) : ViewModel() {
    val signInValueTrigger = MutableLiveData<Resource<SignInValue>>()
    var saveCredentialsResult = MutableLiveData<Resource<Unit>>()
    var cipherResult = MutableLiveData<Resource<Cipher>>()

    /**
     * Reads preferences synchronously on the caller's thread; a stored wrapper is the only test
     * for saved credentials.
     */
    fun hasSavedCredentials(): Boolean {
        return (context.e as EncryptedPreferences).getCiphertextWrapper("ciphertext_wrapper") != null
    }

    /**
     * Runs on the IO dispatcher and gives no completion signal, so hasSavedCredentials may still
     * return true right after this call.
     */
    fun deleteCredentialsFromSharedPreferences() {
        viewModelScope.launch(Dispatchers.IO) {
            (sharedPreferencesStore.preferences as EncryptedPreferences).deleteCredentials()
        }
    }

    /**
     * Any non-success Resource becomes null, so the failure reason is not passed on.
     */
    fun getEncryptionCipher(): Cipher? {
        return when (val res = cipherStore.cipherProvider.findEncryptionCipher("biometric_sample_encryption_key")) {
            is SuccessResource -> res.value
            else -> null
        }
    }

    fun saveCredentialsFromFingerPrint(
            value: SignInValue,
            authResult: BiometricPrompt.AuthenticationResult
    ) {

        viewModelScope.launch(Dispatchers.IO) {
            val saveValue = SaveLoginCredentialsInSharedPreferencesValue(
                    username = value.username,
                    password = value.password,
                    authResponse = authResult
            )
            // For example, username a and password b become the plaintext a,b, so whoever decrypts
            // it must split on the comma.
            val stringToEncrypt = saveValue.username + "," + saveValue.password
            // Only stored when the biometric prompt handed back a cipher
            saveValue.authResponse.cryptoObject?.cipher?.let { encryptionCipher ->
                val ciphertextWrapper = (saveCredentialsUseCase.preferences as EncryptedPreferences)
                        .encrypt(stringToEncrypt, encryptionCipher)
                (saveCredentialsUseCase.preferences as EncryptedPreferences).save(ciphertextWrapper, "ciphertext_wrapper")
            }
            // Success is posted in both branches, including when the prompt carried no cipher and
            // nothing was written.
            SuccessResource(Unit).map(saveCredentialsResult)
        }
    }

    fun setFingerprintAsDenied() {
        viewModelScope.launch(Dispatchers.IO) {
            (fingerprintDeniedUseCase.preferences as EncryptedPreferences).setFingerprintAsDenied()
        }
    }

    /**
     * Reuses the IV saved with the ciphertext so the cipher matches the one that encrypted it;
     * returns null when nothing has been saved.
     */
    fun getDecryptionCipher(): Cipher? {
        val ciphertextWrapper = (credentialsUseCase.preferences as EncryptedPreferences)
                .getCiphertextWrapper("ciphertext_wrapper")
        return if (ciphertextWrapper == null) {
            null
        } else {
            (credentialsUseCase.preferences as EncryptedPreferences)
                    .findDecryptionCipher("biometric_sample_encryption_key", ciphertextWrapper.iv)
        }
    }
}
