/*
 * Bridges Google Pay to JavaScript through two calls: isGooglePayAvailable answers a readiness
 * check, and startGooglePayFlow builds a card payment request and launches it with
 * AutoResolveHelper. The payment request takes its tokenization specification from Stripe's
 * GooglePayConfig. The outcome returns later through the activity listener registered in init,
 * which passes matching results to onGooglePayResult. That method extracts the Stripe token id, or
 * turns cancel and error results into flags. A single pending Promise in the promise field links
 * the start call to its result, and the two complete methods settle it and clear it so another
 * flow can start.
 */
package com.belbefen.googlepay

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayConfig
import com.stripe.android.model.Token

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Module for integrating Google Pay into the application.
 */
class GooglePayModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "GooglePayModule"
        private const val MODULE_NAME = "GooglePay"
        private const val KEY_ERROR = "error"

        /**
         * Shared by the readiness check and the payment request, so both describe the same
         * accepted card networks.
         */
        private val GOOGLE_PAY_CARD_NETWORKS = arrayOf(
            "AMEX",
            "DISCOVER",
            "JCB",
            "MASTERCARD",
            "VISA"
        )

        private val GOOGLE_PAY_AUTH_METHODS = arrayOf(
            "PAN_ONLY",
            "CRYPTOGRAM_3DS"
        )

        /**
         * Passed to resolveTask and compared in the activity listener, so only results from this
         * flow reach onGooglePayResult.
         */
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 53
    }

    /**
     * Holds the promise of the flow in progress. It is set in startGooglePayFlow and cleared only
     * by completeGooglePayFlow or completeGooglePayFlowWithError.
     */
    private var promise: Promise? = null

    init {
        // Registered once per module instance. The listener sees activity results for every
        // request code and filters them itself.
        reactContext.addActivityEventListener(GooglePayActivityEventListener())
    }

    /**
     * Builds a new production client on each call, bound to the current activity. If no activity
     * is attached, currentActivity!! throws, and both callers' catch blocks turn that into a
     * rejection.
     */
    private fun getPaymentsClient(): PaymentsClient {
        val walletOptions: Wallet.WalletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .build()
        return Wallet.getPaymentsClient(currentActivity!!, walletOptions)
    }

    @ReactMethod
    fun isGooglePayAvailable(promise: Promise) {
        // The catch covers only building the request and starting the check. A failed check task
        // still resolves, with isAvailable false, rather than rejecting.
        try {
            val request: IsReadyToPayRequest = createIsReadyToPayRequest()
            // Available only when the check succeeds and its result says the user is ready to pay.
            getPaymentsClient().isReadyToPay(request).addOnCompleteListener { task ->
                val isAvailable = task.isSuccessful && task.result == true
                Log.d(TAG, "Is Google Pay available: $isAvailable")
                val resolveData: WritableMap = Arguments.createMap()
                resolveData.putBoolean("isAvailable", isAvailable)
                promise.resolve(resolveData)
            }
        } catch (e: Exception) {
            promise.reject(KEY_ERROR, "Unable to create IsReadyToPay request")
        }
    }

    /**
     * Produces API 2.0 JSON with a single CARD method and its auth methods and networks. Unlike
     * createPaymentDataRequest, it adds no tokenizationSpecification.
     */
    private fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        val allowedAuthMethods = JSONArray()
        GOOGLE_PAY_AUTH_METHODS.forEach { allowedAuthMethods.put(it) }

        val allowedCardNetworks = JSONArray()
        GOOGLE_PAY_CARD_NETWORKS.forEach { allowedCardNetworks.put(it) }

        val isReadyToPayRequestJson = JSONObject().apply {
            put("apiVersion", 2)
            put("apiVersionMinor", 0)
            put("allowedPaymentMethods", JSONArray().put(JSONObject()
                .put("type", "CARD")
                .put("parameters", JSONObject()
                    .put("allowedAuthMethods", allowedAuthMethods)
                    .put("allowedCardNetworks", allowedCardNetworks))))
        }

        return IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString())
    }

    @ReactMethod
    fun startGooglePayFlow(
        publicKey: String,
        amount: String,
        promise: Promise
    ) {
        Log.d(TAG, "Starting Google Pay flow...")
        // A call made while a flow is pending is rejected at once, and the earlier promise stays
        // in place for the pending result.
        if (this.promise != null) {
            Log.d(TAG, "Google Pay flow is already in progress")
            promise.reject(KEY_ERROR, "Google Pay flow is already in progress")
            return
        }
        // Stored before the try so the catch can reject it through completeGooglePayFlowWithError,
        // which also clears the field.
        this.promise = promise
        try {
            Log.d(TAG, "Sending payment data request")
            val config = GooglePayConfig(publicKey)
            val request: PaymentDataRequest = createPaymentDataRequest(config, amount)
            val task = getPaymentsClient().loadPaymentData(request)
            // This only launches the payment sheet; the result arrives later in onActivityResult
            // under LOAD_PAYMENT_DATA_REQUEST_CODE.
            AutoResolveHelper.resolveTask(task, currentActivity!!, LOAD_PAYMENT_DATA_REQUEST_CODE)
        } catch (e: Exception) {
            completeGooglePayFlowWithError("Failed to send payment data request $e")
        }
    }

    private fun createPaymentDataRequest(
        googlePayConfig: GooglePayConfig,
        amount: String
    ): PaymentDataRequest {
        // An empty amount or "--" means the final price is not known yet
        val isAmountEstimated: Boolean = amount.isEmpty() || amount == "--"
        // For example, "" or "--" gives NOT_CURRENTLY_KNOWN with no totalPrice, while "12.50"
        // gives FINAL with totalPrice "12.50". The string is passed on unchanged.
        val totalPriceStatus = if (isAmountEstimated) "NOT_CURRENTLY_KNOWN" else "FINAL"

        // Built from the publishable key, so the tokenizationData in the response holds a Stripe
        // token as JSON.
        val stripeGatewayTokenizationSpecification: JSONObject = googlePayConfig.tokenizationSpecification

        val allowedCardAuthMethods = JSONArray()
        GOOGLE_PAY_AUTH_METHODS.forEach { allowedCardAuthMethods.put(it) }

        val allowedCardNetworks = JSONArray()
        GOOGLE_PAY_CARD_NETWORKS.forEach { allowedCardNetworks.put(it) }

        val cardPaymentMethod: JSONObject = JSONObject()
            .put("type", "CARD")
            .put(
                "parameters",
                JSONObject()
                    .put("allowedAuthMethods", allowedCardAuthMethods)
                    .put("allowedCardNetworks", allowedCardNetworks)
            )
            .put("tokenizationSpecification", stripeGatewayTokenizationSpecification)

        val transactionInfo = JSONObject()
            .put("totalPriceStatus", totalPriceStatus)
            .put("currencyCode", "USD")

        // totalPrice is added only for a final amount.
        if (!isAmountEstimated) {
            transactionInfo.put("totalPrice", amount)
        }

        val paymentDataRequestJson = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put("transactionInfo", transactionInfo)
            .put("merchantInfo", JSONObject().put("merchantName", "Sample Merchant"))

        return PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
    }

    /**
     * Parse failures, an empty response and unknown result codes reject. Cancel and error results
     * resolve with the isCancelled or isSilentError flag, so JavaScript can tell them apart from a
     * token.
     */
    private fun onGooglePayResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                Log.d(TAG, "Google Pay flow result: RESULT_OK")
                try {
                    val paymentData: PaymentData = PaymentData.getFromIntent(data!!) ?: run {
                        completeGooglePayFlowWithError("Google pay response is empty")
                        return
                    }

                    val json: JSONObject = JSONObject(paymentData.toJson())

                    // The token field is itself a JSON string holding the Stripe token object, so
                    // it is parsed a second time below.
                    val token: String = json
                        .getJSONObject("paymentMethodData")
                        .getJSONObject("tokenizationData")
                        .getString("token")
                    val stripeToken: Token? = Token.fromJson(JSONObject(token))
                    // An empty id counts as no token.
                    if (stripeToken == null || stripeToken.id.isEmpty()) {
                        completeGooglePayFlowWithError("Stripe token is null or empty")
                        return
                    }

                    Log.d(TAG, "Google Pay token obtained: ${stripeToken.id}")
                    val resolveData: WritableMap = Arguments.createMap()
                    resolveData.putString("token", stripeToken.id)
                    completeGooglePayFlow(resolveData)
                } catch (e: JSONException) {
                    completeGooglePayFlowWithError("Unable to parse Google Pay response  $e")
                }
            }
            Activity.RESULT_CANCELED -> {
                Log.d(TAG, "Google Pay flow result: RESULT_CANCELED")
                val resolveData: WritableMap = Arguments.createMap()
                resolveData.putBoolean("isCancelled", true)
                completeGooglePayFlow(resolveData)
            }
            AutoResolveHelper.RESULT_ERROR -> {
                Log.d(TAG, "Google Pay flow result: RESULT_ERROR")
                // The status message is only logged; JavaScript receives just the isSilentError
                // flag.
                val status: Status? = AutoResolveHelper.getStatusFromIntent(data)
                if (status != null) {
                    Log.d(TAG, "Google Pay flow error status: ${status.statusMessage}")
                }
                val resolveData: WritableMap = Arguments.createMap()
                resolveData.putBoolean("isSilentError", true)
                completeGooglePayFlow(resolveData)
            }
            else -> {
                completeGooglePayFlowWithError("Unknown Google Pay response")
            }
        }
    }

    private fun completeGooglePayFlow(writableMap: WritableMap) {
        promise!!.resolve(writableMap)
        // Clearing the field lets the next startGooglePayFlow pass the in-progress check.
        promise = null
    }

    private fun completeGooglePayFlowWithError(message: String) {
        Log.d(TAG, "Google Pay flow is completed with error: $message")
        promise!!.reject(KEY_ERROR, message)
        promise = null
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Declared inner so it can call onGooglePayResult, which reads the enclosing module's promise
     * field.
     */
    private inner class GooglePayActivityEventListener : BaseActivityEventListener() {
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, intent: Intent?) {
            Log.d(TAG, "GooglePayActivityEventListener> onActivityResult invoked")
            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
                onGooglePayResult(resultCode, intent)
            }
        }
    }
}
