/*
 * Handles the account screen's logic: it reads the Firebase user, stores the uid in preferences
 * and triggers a route sync after a successful sign-in. Both the view (from onItemSelected) and
 * the auth instance (from setAuth) have to be supplied before anything else is called. After that,
 * successful sign-in and sign-out always update the view and the stored uid together.
 */
package com.belrenor.fitness.findarun.presentation.account

import android.util.Log
import com.belrenor.fitness.findarun.data.database.repository.RoutesRepository
import com.belrenor.fitness.findarun.prefs.AppPreferences
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject

class AccountPresenterImpl @Inject constructor(
        private val routesRepository: RoutesRepository,
        private val appPreferencesStore: AppPreferences
) : AccountPresenter {

    /**
     * Both fields are lateinit; calling a method that reads them before onItemSelected or setAuth
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: AccountView
    private lateinit var mAuth: FirebaseAuth

    private fun showCurrentUser() {
        val currentUser = mAuth.currentUser
        // When no user is signed in, the view is left unchanged.
        if (currentUser != null) {
            mView.showSignedInUser(currentUser.displayName)
        }
    }

    private fun syncRoutes() {
        routesRepository.syncRoutes()
    }

    override fun onSignInComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            Log.d(TAG, "signInWithCredential:success")
            val user = mAuth.currentUser
            mView.showSignedInUser(user?.displayName)
            // A missing uid is stored as an empty string, the same value that signOut writes.
            appPreferencesStore.setUid(user?.uid ?: "")

            // Routes are synced only after a successful sign-in has stored the uid.
            syncRoutes()

        } else {
            Log.w(TAG, "signInWithCredential:failure", task.exception)
        }

        // Progress is hidden on both success and failure.
        mView.hideProgress()
    }

    override fun signOut() {
        mAuth.signOut()
        mView.showSignedOutState()
        appPreferencesStore.setUid("")
    }

    override fun onReset() {
        Log.d(TAG, "UID: ${appPreferencesStore.getUid()}")
    }

    companion object {
        private const val TAG = "AccountPresenter"
    }

    override fun setAuth(firebaseAuth: FirebaseAuth) {
        mAuth = firebaseAuth
    }

    override fun startSignIn() {
        mView.startGoogleSignIn()
    }

    override fun onSignInFailed() {
        mView.showSignInError()
    }

    override fun onItemSelected(view: AccountView) {
        this.mView = view
    }

    /**
     * Returning true for home tells the activity that the item was consumed.
     */
    override fun handleMenuItem(itemId: Int) =
        when (itemId) {
            android.R.id.home -> {
                mView.finishWithOk()
                true
            }
            else -> false
        }

    override fun onStart() {
        showCurrentUser()
    }
}
