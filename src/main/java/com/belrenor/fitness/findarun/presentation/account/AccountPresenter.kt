/*
 * Defines what the account screen calls on its presenter: the sign-in and sign-out actions,
 * lifecycle and result callbacks, and the FirebaseAuth instance it reads users from.
 */
package com.belrenor.fitness.findarun.presentation.account

import com.belrenor.fitness.findarun.ui.SelectionListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

interface AccountPresenter : SelectionListener<AccountView> {

    fun startSignIn()

    fun onSignInFailed()

    fun signOut()

    fun onStart()

    fun onSignInComplete(task: Task<AuthResult>)

    fun setAuth(firebaseAuth: FirebaseAuth)

    fun handleMenuItem(itemId: Int): Boolean
}
