/*
 * Drives the account and upgrade screens under Robolectric and checks what they leave in
 * SharedPrefsStore and Firebase. Sign-in is simulated by answering the activity-for-result request
 * that the sign-in button starts with a crafted result intent. The test then polls until the
 * screen and the stored uid reflect the sign-in. For a pro user the same flow is expected to copy
 * locally stored routes under routes/<uid> in the Realtime Database, and sign-out must clear the
 * uid again. The upgrade test calls the presenter's billing callbacks directly and reads each
 * outcome from toasts and the pro flag.
 */
package com.belrenor.fitness.findarun.presentation.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.forgetLastTestsFiles
import com.belrenor.fitness.findarun.idleUntil
import com.belrenor.fitness.findarun.prefs.SharedPrefsStore
import com.belrenor.fitness.findarun.presentation.upgrade.UpgradeActivity
import com.belrenor.fitness.findarun.sampleRoute
import com.belrenor.fitness.findarun.storeInRoom
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountAndUpgradeScreenTest {
    /**
     * Reads and writes the same preferences the activities use, so flags set here are seen by the
     * screens and values they store can be asserted.
     */
    private val store = SharedPrefsStore(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        forgetLastTestsFiles()
        // FirebaseAuth is a process-wide instance, so a user signed in by an earlier test would
        // otherwise still be current when this test starts.
        FirebaseAuth.getInstance().signOut()
    }

    /** The result the Google sign-in screen sends back. */
    private fun signInResult(account: GoogleSignInAccount?, status: Status) =
        Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", status)

    /**
     * Builds a sign-in account from a JSON description whose tokenId is the given token; only the
     * token varies between calls.
     */
    private fun account(token: String) = GoogleSignInAccount.zaa(
        """{"id":"42","tokenId":"$token","email":"runner@example.com","expirationTime":4102444800,
        "obfuscatedIdentifier":"runner","grantedScopes":["email"]}"""
    )

    @Test
    fun signInStoresTheUidAndMovesAProUsersRoutesThenSignOutClearsIt() {
        // The upload of local routes is expected only for pro users, so the flag and one local
        // route named Local are set before the screen opens.
        store.setUserPro(true)
        storeInRoom(sampleRoute("Local"))
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.nameTv)
        assertEquals("Sign in to keep your routes in the cloud (pro).", name.text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sign_in_button).visibility)

        (activity.findViewById<ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        // Takes the sign-in request that the click started and answers it as if the sign-in screen
        // had succeeded.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, signInResult(account("token-1"), Status.RESULT_SUCCESS))
        // The result is handled asynchronously, so the test polls until the label changes before
        // reading the stored uid.
        idleUntil { name.text == "Logged in" }
        val uid = store.getUid()
        assertTrue(uid.isNotEmpty())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sign_in_button).visibility)

        var remote = emptyList<String>()
        // Each check registers a fresh single-value listener and reports whether an earlier one
        // has already filled remote. Polling therefore goes on until the upload has reached
        // routes/<uid>.
        idleUntil {
            FirebaseDatabase.getInstance().getReference("routes/$uid").addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    remote = dataSnapshot.children.map { it.child("name") }
                }
                override fun onCancelled(databaseError: DatabaseError) = Unit
            })
            remote.isNotEmpty()
        }
        assertEquals(listOf("Local"), remote)

        // Sign-out is expected to reset the label and empty the stored uid at once, with no
        // polling.
        activity.findViewById<View>(R.id.signOutBtn).performClick()
        assertEquals("Sign in to keep your routes in the cloud (pro).", name.text)
        assertEquals("", store.getUid())

        // The home item is expected to close the screen with RESULT_OK.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    private fun DataSnapshot.child(field: String) = getValue(Map::class.java)!![field].toString()

    @Test
    fun aFailedSignInShowsTheError() {
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        (activity.findViewById<ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // A cancelled result carrying an error status and no account.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, signInResult(null, Status(12501)))
        assertEquals("Sign-in failed. Please try again.", ShadowToast.getTextOfLatestToast())
        // Nothing is stored when sign-in fails.
        assertEquals("", store.getUid())
    }

    @Test
    fun upgradeSetsProOnlyOnAPurchaseOrAnOwnedProduct() {
        // Before the billing service answers, a tap on buy only asks to wait.
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).create().get()
        activity.findViewById<View>(R.id.buyButton).performClick()
        assertEquals("Still retrieving details, please try again in a moment.", ShadowToast.getTextOfLatestToast())

        // From here the billing callbacks are called on the presenter directly, so no store
        // connection is needed; each outcome is read from the latest toast.
        val presenter = activity.presenter
        presenter.onPurchaseError(2, null)
        assertEquals("Couldn't connect to the store.", ShadowToast.getTextOfLatestToast())
        presenter.onPurchaseError(4, null)
        assertEquals("This product isn't available.", ShadowToast.getTextOfLatestToast())
        presenter.onProductPurchased("other_product", null)
        assertEquals("Unknown purchase.", ShadowToast.getTextOfLatestToast())
        // Owning only some other product leaves the user free.
        presenter.checkOwnedProducts(listOf("other_product"))
        assertFalse(store.isUserPro(false))

        // In this test only findarun_sub as a new purchase and findarun_pro as an owned product
        // grant pro.
        presenter.onProductPurchased("findarun_sub", null)
        assertEquals("Thanks for upgrading!", ShadowToast.getTextOfLatestToast())
        assertTrue(store.isUserPro(false))

        // Pro is cleared first so that the next assertion proves checkOwnedProducts itself sets
        // it.
        store.setUserPro(false)
        presenter.checkOwnedProducts(listOf("findarun_pro"))
        assertEquals("You already own pro.", ShadowToast.getTextOfLatestToast())
        assertTrue(store.isUserPro(false))
    }
}
