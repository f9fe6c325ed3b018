/*
 * Robolectric tests of SharedPrefsStore, which parses raw strings from the default
 * SharedPreferences, of ActivityFormatter's metric and imperial output, and of ErrorMessageMapper.
 * Values are written with store() and read back through prefs, so each test covers the parsing
 * step. Formatter results depend on the unit preferences, and pace and speed inputs are in miles
 * per hour, as the conversions below show.
 */
package com.belrenor.fitness.findarun.prefs

import android.app.Application
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.belrenor.fitness.findarun.activity.CalorieCalculator.ActivityType
import com.belrenor.fitness.findarun.activity.CalorieCalculator.Gender
import com.belrenor.fitness.findarun.activity.resource.AndroidResourceProvider
import com.belrenor.fitness.findarun.data.network.webservice.error.APIException
import com.belrenor.fitness.findarun.data.network.webservice.error.ErrorMessageMapper
import com.belrenor.fitness.findarun.data.network.webservice.error.FailedSnapToRoadException
import com.belrenor.fitness.findarun.roadinfo.ActivityFormatter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferencesAndFormattingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPrefsStore(context)
    private val res = AndroidResourceProvider(context)
    private val stored = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * commit() writes synchronously, so the next read already sees the value.
     */
    private fun store(key: String, value: String) = stored.edit().putString(key, value).commit()

    @Test
    fun profileDefaultsAndImperialBranches() {
        // With nothing stored, these defaults come back.
        assertEquals(27, prefs.getAge())
        assertEquals(70f, prefs.getWeight())
        assertEquals(1.75f, prefs.getHeight())
        assertEquals(Gender.MALE, prefs.getGender())

        store("pref_weight", "80lb")
        // 80 lb × 0.4536 ≈ 36.29 kg; the suffix selects the conversion.
        assertEquals(36.28f, prefs.getWeight(), 0.01f)
        store("pref_height", "5'9''")
        // 5'9'' is 69 in × 0.0254 = 1.7526 m.
        assertEquals(1.753f, prefs.getHeight(), 0.001f)
        store("pref_gender", "female")
        assertEquals(Gender.FEMALE, prefs.getGender())
    }

    @Test
    fun unknownUnitsThrowOrFallBack() {
        store("pref_weight", "80st")
        // An unknown weight unit, height unit or gender throws, while unknown distance and speed
        // units fall back to METRE and MILES_PER_HOUR.
        assertThrows(IllegalStateException::class.java) { prefs.getWeight() }
        store("pref_height", "2yd")
        assertThrows(IllegalStateException::class.java) { prefs.getHeight() }
        store("pref_gender", "x")
        assertThrows(IllegalStateException::class.java) { prefs.getGender() }
        store("pref_distance_unit", "x")
        assertEquals(DistanceUnit.METRE, prefs.getDistanceUnit())
        store("pref_speed_unit", "x")
        assertEquals(SpeedUnit.MILES_PER_HOUR, prefs.getSpeedUnit())
    }

    @Test
    fun countersAndProFlag() {
        prefs.incrementNumTimesOpenedApp()
        prefs.incrementNumTimesOpenedApp()
        // The counter starts at 0 and each call adds one.
        assertEquals(2, prefs.getNumTimesOpenedApp())
        prefs.setFirstOpenedDay()
        // The first-opened day is set to today, so zero whole days have passed.
        assertEquals(0, prefs.getDaysSinceFirstOpened())
        assertEquals(false, prefs.isUserPro())
        // An unexpired trial counts only with the quick check.
        stored.edit().putLong(SharedPrefsStore.TRIAL_EXPIRES, System.currentTimeMillis() + 60_000).commit()
        assertEquals(true, prefs.isUserPro())
        assertEquals(false, prefs.isUserPro(false))
        // With no uid stored this gives an empty string, which the repository tests treat as
        // signed out.
        assertEquals("", prefs.getUid())
    }

    @Test
    fun metricFormatting() {
        assertEquals("300m", ActivityFormatter.formatDistance(prefs, res, 300.0))
        // 300 m stays in metres, while 2500 m switches to km with two decimals.
        assertEquals("2.50km", ActivityFormatter.formatDistance(prefs, res, 2500.0))
        // 10 mph × 1.609 ≈ 16.1 km/h.
        assertEquals("16.1km/h", ActivityFormatter.formatSpeed(prefs, res, 10.0))
        assertEquals("Jog (8.0km/h)", ActivityFormatter.formatPace(5.0, res, prefs, ActivityType.RUNNING))
        // A pace with no named entry is labelled Custom; 6.0 × 1.609 ≈ 9.7 km/h.
        assertEquals("Custom (9.7km/h)", ActivityFormatter.formatPace(6.0, res, prefs, ActivityType.RUNNING))
        // Pace names come from the activity's own table: 14.0 is Standard ride for mountain
        // biking, and 14.0 × 1.609 ≈ 22.5 km/h.
        assertEquals("Standard ride (22.5km/h)", ActivityFormatter.formatPace(14.0, res, prefs, ActivityType.MOUNTAIN_BIKING))
        assertEquals("120m", ActivityFormatter.formatElevation(prefs, res, 120.0))
        assertEquals("250 kcal", ActivityFormatter.formatCaloriesBurned(res, 250))
        assertEquals("0h 0min", ActivityFormatter.formatDuration(0, res))
        assertEquals("0h 1min", ActivityFormatter.formatDuration(30, res))
        // Durations are in seconds. 30 and 119 both show 1min, and 3725 s, about 62.1 minutes,
        // shows 1h 2min. So under a minute is raised to 1 and the rest rounds down.
        assertEquals("0h 1min", ActivityFormatter.formatDuration(119, res))
        assertEquals("1h 2min", ActivityFormatter.formatDuration(3725, res))
    }

    @Test
    fun imperialFormatting() {
        store("pref_distance_unit", "miles")
        store("pref_speed_unit", "mph")
        // 2500 m / 1609 ≈ 1.55 mi.
        assertEquals("1.55mi", ActivityFormatter.formatDistance(prefs, res, 2500.0))
        assertEquals("Walk (3.0mph)", ActivityFormatter.formatPace(3.0, res, prefs, ActivityType.WALKING))
        // With mph chosen, 10.0 is shown without conversion; only the first two characters are
        // compared.
        assertEquals("10", ActivityFormatter.formatSpeed(prefs, res, 10.0, false).take(2))
        // 100 m × 3.2808 ≈ 328 ft.
        assertEquals("328ft", ActivityFormatter.formatElevation(prefs, res, 100.0))
    }

    @Test
    fun errorMessagesByType() {
        assertEquals(res.getString(com.belrenor.fitness.findarun.R.string.error_timeout),
            ErrorMessageMapper.getErrorMessage(res, SocketTimeoutException()))
        // Compared with literal English text, so this relies on the default-locale strings.
        assertEquals("No connection. Check your internet and try again.",
            ErrorMessageMapper.getErrorMessage(res, UnknownHostException()))
        assertTrue(ErrorMessageMapper.getErrorMessage(res, FailedSnapToRoadException()).contains("roads"))
        assertEquals("Something went wrong. Please try again.", ErrorMessageMapper.getErrorMessage(res, APIException()))
        // A hand-built 404 response, since toApiException needs only an OkHttp Response.
        val response = Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(404).message("Not found").build()
        assertTrue(ErrorMessageMapper.toApiException(response) is APIException)
    }
}
