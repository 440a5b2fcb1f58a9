/*
 * Shows a sign-in screen or, when a user id is already stored, the signed-in user's name, email
 * and an optional product list. onViewCreated binds the views and chooses the path: with no stored
 * id it waits for the login button, which starts the account UI's password flow; otherwise
 * tryToResumeSession restores the session on a background coroutine and fills the views on the
 * main thread. The account UI reports back through onActivityResult. Success stores the user ids,
 * authenticates and closes the activity. Failure goes through onFailedLogin to an error dialog
 * that also closes the activity.
 */
package com.velrotor.reader.spid

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.oblera.account.model.error.ClientError
import com.oblera.account.session.User
import com.oblera.account.ui.AccountUi
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.network.OkHttpFactory
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.AbstractTracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UIHelper
import com.velrotor.reader.base.utils.Utils
import com.velrotor.reader.spid.di.DaggerSpidComponent
import com.velrotor.reader.utilities.ActivityUtility
import com.velrotor.reader.utilities.android.ResourcesUtilities
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

open class SPiDLoginFragment : BaseFragment() {

    /**
     * Used for logout, for authentication after sign-in and for user validation; being lateinit,
     * reading it before assignment throws.
     */
    lateinit var authenticateManager: AuthenticateManager

    /**
     * Holds the user ids; a non-blank userId is what makes onViewCreated resume a session instead
     * of showing the login view.
     */
    lateinit var spidPreferences: SpidPreferences

    lateinit var userPreferences: UserPreferences

    /**
     * These view references stay null until onViewCreated finds them, so every use goes through a
     * safe call.
     */
    protected var loadingSpinner: ProgressBar? = null

    protected var loginButton: Button? = null

    protected var loginView: LinearLayout? = null

    protected var loggedInView: LinearLayout? = null

    protected var logoutButton: Button? = null

    protected var userNameTv: TextView? = null

    protected var emailTv: TextView? = null

    protected var accessToThisTv: TextView? = null

    protected var signedInTv: TextView? = null


    protected var productContainer: LinearLayout? = null

    protected var getAccessTv: LinearLayout? = null

    protected var productList: ListView? = null

    /**
     * Confirming logs out through authenticateManager and then finishes the host activity;
     * cancelling only dismisses the dialog.
     */
    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.sign_out)
            .setMessage(R.string.sign_out_message)
            .setCancelable(true)
            .setPositiveButton(R.string.sign_out) { _, _ ->
                authenticateManager.logout(requireActivity())
                requireActivity().finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                // User chose to cancel
            }

        // Create and show the AlertDialog
        val alert = builder.create()
        alert.show()
    }

    /**
     * Fills the spid_products_url format with four arguments in order: user id (empty if unset),
     * staging flag as 1 or 0, customer parameter and generation. For example, with staging on, the
     * second argument is 1.
     */
    protected open fun getProductListUrl(): String {
        val userId = spidPreferences.userId ?: ""
        val customer = appResources.getString(R.string.customer_prefix)
        val stagingEnv = if (appResources.getBoolean(R.bool.spid_staging)) {
            1
        } else {
            0
        }
        val generation = appResources.getString(R.string.generation)

        // Only this one customer prefix is swapped for a fixed value; every other prefix is passed
        // through unchanged.
        val customerParam = if (customer == "vlqa1") {
            "aftenpostenforlag"
        } else {
            customer
        }

        return appResources.getString(R.string.spid_products_url, userId, stagingEnv, customerParam, generation)
    }

    /**
     * Without a USER_USER extra nothing is stored and the activity stays open.
     */
    protected open fun handleSDKLoginSuccess(data: Intent?) {
        val user: User = data?.getParcelableExtra("USER_USER") ?: return
        // The legacy id is always kept, while the resource flag decides which id becomes the main
        // userId.
        spidPreferences.userIdLegacy = user.userId.legacyId
        if (appResources.getBoolean(R.bool.spid_use_legacy_id)) {
            spidPreferences.userId = user.userId.legacyId
        } else {
            spidPreferences.userId = user.userId.id
        }
        // Authentication runs off the main thread. A ProvisionalItem in the host intent selects
        // authenticate with its customer and catalog; otherwise validateUser is used.
        lifecycleScope.launch(Dispatchers.IO) {
            val provisionalItem = ActivityUtility.get(activity?.intent, null, "loginbuy.provisional_key") as ProvisionalItem?
            try {
                if (provisionalItem != null) {
                    authenticateManager.authenticate(provisionalItem.customer, provisionalItem.catalog)
                } else {
                    authenticateManager.validateUser("", "")
                }
                val profile = user.profile.getData()
                userPreferences.username = profile.email
                // The activity is finished only after authentication and the profile read both
                // succeed; any exception from these steps is passed to onFailedLogin instead.
                requireActivity().finish()
            } catch (e: Exception) {
                onFailedLogin(e)
            }
        }
    }

    override fun injectDaggerComponent() {
        DaggerSpidComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build().inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results carrying any other request code, and any other result code, are ignored.
        if (requestCode == SPID_LOGIN_FLOW_REQUEST_CODE) {
            // Check if login was successful, cancelled or failed
            when (resultCode) {
                Activity.RESULT_OK -> {
                    handleSDKLoginSuccess(data)
                    // Tracking runs right after the coroutine is launched, so it does not wait for
                    // authentication to finish.
                    val provisionalItem = ActivityUtility.get(activity?.intent, null, "loginbuy.provisional_key") as ProvisionalItem?

                    TrackingUtilities.trackLogin(provisionalItem, AbstractTracker.LoginMethod.SPID, true)
                }
                Activity.RESULT_CANCELED -> {
                    requireActivity().finish()
                }
                // Login flow ended with an error
                Activity.RESULT_FIRST_USER -> {
                    // If there is no error extra, the message is null and onFailedLogin falls back
                    // to the generic login error text.
                    val error: ClientError? = data?.getParcelableExtra("EXTRA_ERROR")
                    lifecycleScope.launch {
                        onFailedLogin(Exception(error?.message))
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.spid_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingSpinner = view.findViewById(R.id.spid_progress_spinner)
        loggedInView = view.findViewById(R.id.spid_logged_in_user_data)
        userNameTv = view.findViewById(R.id.spid_user_name)
        emailTv = view.findViewById(R.id.spid_user_email)
        signedInTv = view.findViewById(R.id.spid_you_are_logged_in_text)

        productContainer = view.findViewById(R.id.spid_user_access_to_this)
        getAccessTv = view.findViewById(R.id.spid_buy_more_access_text)
        productList = view.findViewById(R.id.spid_list_of_active_products)
        logoutButton = view.findViewById(R.id.spid_sign_out_button)
        accessToThisTv = view.findViewById(R.id.spid_user_access_to_this_text_view)
        loginView = view.findViewById(R.id.spid_sign_in_page)
        loginButton = view.findViewById(R.id.spid_sign_in_button)
        logoutButton?.setOnClickListener {
            showLogoutDialog()
        }
        // The spinner stays visible while a session resume is in progress; the login branch hides
        // it straight away.
        loadingSpinner?.visibility = View.VISIBLE

        SPiDUtilities.setupClient()

        val spidUserId = spidPreferences.userId
        // An id that is null or only whitespace counts as not logged in.
        if (spidUserId.isNullOrBlank()) {
            loadingSpinner?.visibility = View.GONE
            loginView?.visibility = View.VISIBLE
            loginButton?.setOnClickListener {
                startSDKLoginFlow()
            }
        } else {
            tryToResumeSession()
        }
    }

    /**
     * The activity is finished once the dialog's stream emits, so any auth error ends the screen.
     */
    protected open fun showAuthErrorDialog(errorMessage: String) {
        showDismissibleDialog(
            appResources.getString(R.string.error), errorMessage
        )
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireActivity().finish()
            }
    }

    /**
     * The outcome comes back to onActivityResult under SPID_LOGIN_FLOW_REQUEST_CODE.
     */
    protected open fun startSDKLoginFlow() {
        startActivityForResult(
            AccountUi.getCallingIntent(
                requireContext(),
                AccountUi.FlowType.PASSWORD,
                AccountUi.Params.Builder()
                    .locale(appResources.getLocaleFromLanguageResource())
                    .build()
            ),
            SPID_LOGIN_FLOW_REQUEST_CODE
        )
        // The spinner is hidden as soon as the account UI is started, without waiting for its
        // result.
        loadingSpinner?.visibility = View.GONE
    }

    protected open fun tryToResumeSession() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val context = requireContext()
                // The non-null assertion relies on onViewCreated calling this only when a
                // non-blank userId is stored.
                val user = resumeSPiDSession(context, spidPreferences.userId!!)
                val profile = user.profile.getData()
                // The product request starts alongside the profile lookup. Its result, or its
                // failure, is awaited only when products are shown in the profile; otherwise it is
                // ignored.
                val deferredProducts = async(Dispatchers.IO) {
                    runCatching { getProductList() }
                }
                // Switch to the Main thread to update UI
                withContext(Dispatchers.Main) {
                    if (appResources.getBoolean(R.bool.show_spid_products_in_my_profile)) {
                        // getOrThrow rethrows a product-fetch failure here, so the catch below
                        // then restarts the login flow.
                        val subscriptions = deferredProducts.await().getOrThrow()
                        setupProductList(subscriptions)
                    }

                    loggedInView?.visibility = View.VISIBLE
                    userNameTv?.visibility = View.VISIBLE
                    emailTv?.visibility = View.VISIBLE
                    signedInTv?.visibility = View.VISIBLE

                    userNameTv?.text =
                        appResources.getString(
                            R.string.spid_welcome_user_headline,
                            profile.name?.formatted ?: ""
                        )
                    emailTv?.text = profile.email
                    loadingSpinner?.visibility = View.GONE
                }
            } catch (e: Exception) {
                // The catch also receives cancellation when the lifecycle scope ends; the isActive
                // check keeps that case from starting a login flow on a dead screen. Any real
                // failure, whether in the session resume, the profile read or the shown products,
                // sends the user to sign in again.
                if (isActive) {
                    withContext(Dispatchers.Main) { startSDKLoginFlow() }
                }
            }
        }
    }

    /**
     * Returns product names from a JSON object whose keys are numeric ids. For example, the
     * response {"0":"a","12":"B","x":"c"} yields ["B"]: key 0 is skipped and "x" fails getInt and
     * is skipped. An unsuccessful response or unparseable body yields an empty list.
     */
    suspend fun getProductList(): List<String> {
        return withContext(Dispatchers.IO) {
            val subscriptions = mutableListOf<String>()
            // noCache and noStore make every call go to the network rather than to a cached copy.
            val request = Request.Builder()
                .cacheControl(CacheControl.Builder().noCache().noStore().build())
                .url(getProductListUrl())
                .build()
            val response = OkHttpFactory.getClient().newCall(request).execute()
            if (response.isSuccessful) {
                // Product ids are mapped to product names
                var productsJson: JSONObject? = null
                try {
                    val responseBody = response.body()?.string()
                    productsJson = JSONObject(responseBody)
                } catch (e: JSONException) {
                    Logging.warning(this, "Parsing of spid products failed")
                } finally {
                    // The response is closed whether or not parsing succeeded.
                    Utils.closeResponse(response)
                }

                productsJson?.let {
                    // An empty JSON object has no names, which also leaves the list empty.
                    val names = it.names() ?: return@let
                    for (i in 0 until names.length()) {
                        try {
                            val key = names.getInt(i)
                            if (key != 0) {
                                subscriptions.add(it.getString(key.toString()))
                            }
                        } catch (e: JSONException) {
                            continue
                        }
                    }
                }
            } else {
                Logging.debug(this, "getProductList failed: $response")
                // The failed response is closed here too, so both branches release it.
                Utils.closeResponse(response)
            }
            return@withContext subscriptions
        }
    }

    /**
     * Always switches to the main thread because the error dialog is UI work. A null or blank
     * message is replaced by the generic error_logging_in string.
     */
    protected open suspend fun onFailedLogin(e: Throwable?) {
        withContext(Dispatchers.Main) {
            Logging.debug(this, "Failed login $e")
            val error = if (e?.message.isNullOrBlank()) {
                appResources.getString(R.string.error_logging_in)
            } else {
                e?.message ?: ""
            }
            showAuthErrorDialog(error)
        }
    }

    /**
     * An empty list hides the product container and shows the "get access" view. A non-empty list
     * shows the container, its heading and the list.
     */
    protected open suspend fun setupProductList(subscriptions: List<String>) {
        withContext(Dispatchers.Main) {
            if (subscriptions.isEmpty()) {
                productContainer?.visibility = View.GONE
                getAccessTv?.visibility = View.VISIBLE
                // Clearing the adapter drops rows left over from an earlier non-empty call.
                productList?.adapter = null
                productList?.visibility = View.GONE
            } else {
                productContainer?.visibility = View.VISIBLE
                getAccessTv?.visibility = View.GONE
                productList?.visibility = View.VISIBLE
                accessToThisTv?.visibility = View.VISIBLE
                Logging.info(this, "Setting up product list")

                val textViewText = ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.spid_user_access_to_this)
                accessToThisTv?.text = textViewText

                val listAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.spid_product_items,
                    R.id.spid_product_list,
                    subscriptions
                )
                productList?.adapter = listAdapter
                UIHelper.setListViewHeightBasedOnChildren(productList)
            }
        }
    }

    companion object {
        /**
         * Matches the request code passed by startSDKLoginFlow to onActivityResult.
         */
        const val SPID_LOGIN_FLOW_REQUEST_CODE = 8749
    }
}
