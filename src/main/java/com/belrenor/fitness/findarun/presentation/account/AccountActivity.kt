/*
 * Runs the account screen, where the user signs in with Google and the resulting ID token is
 * exchanged for a Firebase sign-in. The activity only renders state and talks to the Google and
 * Firebase APIs, while AccountPresenter makes the decisions and calls back through the AccountView
 * methods. The sign-in path runs from the button to presenter.startSignIn, back to
 * startGoogleSignIn, then to onActivityResult, firebaseAuthWithGoogle and finally
 * presenter.onSignInComplete. The presenter must receive both the FirebaseAuth instance and this
 * view during onCreate, before onStart or any button click reaches it.
 */
package com.belrenor.fitness.findarun.presentation.account

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCanceledListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

class AccountActivity : AppCompatActivity(), AccountView {

    /**
     * Built in setupGoogleSignIn and read by startGoogleSignIn to obtain the sign-in intent.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var mAuth: FirebaseAuth
    private var progressDialog: ProgressDialog? = null
    @Inject
    lateinit var mPresenter: AccountPresenter
    @Inject
    lateinit var resourceProvider: ResourceProvider
    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that mPresenter, resourceProvider and
        // mFirebaseAnalytics are set before setupGoogleSignIn and the presenter calls below use
        // them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acccount_activity)
        setupGoogleSignIn()
        setupButtons()
        setupActionBar()
        // Attaches this activity as the presenter's view; the presenter's other methods read that
        // view, so this call has to come before onStart or any click.
        mPresenter.onItemSelected(this)
        mPresenter.onReset()
    }

    private fun setupGoogleSignIn() {
        // Requesting an ID token with the web client id gives the returned account the idToken
        // that firebaseAuthWithGoogle turns into a Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        mAuth = FirebaseAuth.getInstance()
        // The presenter reads the current user from this instance in onStart and onSignInComplete,
        // so it is handed over here during onCreate.
        mPresenter.setAuth(mAuth)

    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupButtons() {
        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)
        signInButton.setOnClickListener {
            mPresenter.startSignIn()
            // Logged at click time, before the outcome of sign-in is known.
            mFirebaseAnalytics.logEvent("signed_in", null)
        }
        val signOutButton = findViewById<AppCompatButton>(R.id.signOutBtn)
        signOutButton.setOnClickListener {
            mPresenter.signOut()
            mFirebaseAnalytics.logEvent("signed_out", null)
        }
    }

    /**
     * Only the home/up item is consumed (by finishing with RESULT_OK); every other id returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem) = mPresenter.handleMenuItem(item.itemId)

    override fun onStart() {
        super.onStart()
        // If a Firebase user is already signed in, the presenter shows that user's name.
        mPresenter.onStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results carrying RC_SIGN_IN are handled; any other request code is ignored here.
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // A null result and an unsuccessful result both end in onSignInFailed.
            if (result?.isSuccess == true) {
                try {
                    // getResult rethrows the task's failure as ApiException, which the catch below
                    // turns into a sign-in error.
                    firebaseAuthWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java))
                } catch(e: ApiException) {
                    e.printStackTrace()
                    mPresenter.onSignInFailed()
                }
            } else {
                Timber.e("Bad result $result")
                mPresenter.onSignInFailed()
            }
        }
    }

    override fun startGoogleSignIn() {
        startActivityForResult(mGoogleSignInClient.signInIntent, RC_SIGN_IN)
    }

    override fun showSignedInUser(name: String?) {
        val nameTv = findViewById<TextView>(R.id.nameTv)
        // A null name falls back to the plain logged_in text; the name "Ann", for example, is
        // formatted into logged_in_as. The sign-in button is then hidden and the sign-out button
        // shown.
        nameTv.text = name?.let {
            resourceProvider.getFormattedString(R.string.logged_in_as, it)
        } ?: resourceProvider.getString(R.string.logged_in)
        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)
        signInButton.visibility = View.GONE
        val signOutButton = findViewById<AppCompatButton>(R.id.signOutBtn)
        signOutButton.visibility = View.VISIBLE
    }

    /**
     * Mirrors showSignedInUser, showing the login explanation and only the sign-in button.
     */
    override fun showSignedOutState() {
        val nameTv = findViewById<TextView>(R.id.nameTv)
        nameTv.text = resourceProvider.getString(R.string.login_explanation)
        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)
        signInButton.visibility = View.VISIBLE
        val signOutButton = findViewById<AppCompatButton>(R.id.signOutBtn)
        signOutButton.visibility = View.GONE
    }

    override fun hideProgress() {
        // Dismisses only when a dialog exists and is currently showing.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun showSignInError() {
        Toast.makeText(this, R.string.error_sign_in_failed, Toast.LENGTH_LONG).show()
    }

    /**
     * Closes the screen with RESULT_OK and no result intent.
     */
    override fun finishWithOk() {
        setResult(Activity.RESULT_OK, null)
        finish()
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount?) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account?.id)
        // The credential is built from the ID token alone; the access-token argument is null.
        val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
        // The completion listener is tied to this activity's lifecycle and also fires on failure,
        // where the presenter just logs and hides progress. The failure and cancel listeners show
        // the error toast separately.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task -> mPresenter.onSignInComplete(task) }
                .addOnFailureListener { e ->
                    showSignInError()
                    e.printStackTrace()
                }
                .addOnCanceledListener(OnCanceledListener { showSignInError() })
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the Google sign-in result.
         */
        private const val RC_SIGN_IN = 1
        private const val TAG = "AccountActivity"
    }
}
