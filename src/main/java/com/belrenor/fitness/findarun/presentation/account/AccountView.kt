/*
 * Lists the screen operations the account presenter drives: launching Google sign-in, showing
 * signed-in or signed-out state, errors, progress and closing.
 */
package com.belrenor.fitness.findarun.presentation.account

import com.belrenor.fitness.findarun.ui.SelectableItem

interface AccountView : SelectableItem {

    fun startGoogleSignIn()

    fun showSignedInUser(name: String?)

    fun hideProgress()

    fun showSignInError()

    fun finishWithOk()

    fun showSignedOutState()
}
