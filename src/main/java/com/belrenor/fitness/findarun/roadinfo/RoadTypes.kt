/*
 * Maps way and surface type values, given as plain strings, to localized names and descriptions.
 * The two lists hold the known values of each category, and both lookup functions have a case for
 * every listed value, reading text through ResourceProvider.
 */
package com.belrenor.fitness.findarun.roadinfo

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.activity.resource.ResourceProvider

/**
 * This object aggregates common information about road types.
 */
object RoadTypes {
  /**
   * Separates surface values from way values; "other" appears in both lists, so a value alone does
   * not always identify its category.
   */
  enum class RoadInfoType {
    SURFACE_TYPE,
    WAY_TYPE
  }

  /** List of known way types */
  @JvmField
  val wayTypes =
      listOf(
          "motorway",
          "major_road",
          "state_road",
          "road",
          "minor_road",
          "street",
          "access_road",
          "pedestrian",
          "track",
          "path",
          "steps",
          "cycleway",
          "other")

  /** List of known surface types */
  @JvmField
  val surfaceTypes =
      listOf(
          "paved",
          "unpaved",
          "natural",
          "cobblestone",
          "other")

  /**
   * Returns the longer description text for a way or surface value; one lookup serves both
   * categories because each string maps to a single resource.
   */
  fun getRoadTypeDescription(
    resourceProvider: ResourceProvider,
    roadInfoValue: String
  ): String {
    // Matching is exact and case-sensitive: "Motorway" or any unlisted value falls to else and
    // gets the "other" description, so unknown input never fails.
    val roadTypeResId =
        when (roadInfoValue) {
          "motorway" -> R.string.road_type_desc_motorway
          "natural" -> R.string.road_type_desc_natural
          "paved" -> R.string.road_type_desc_paved
          "unpaved" -> R.string.road_type_desc_unpaved
          "road" -> R.string.road_type_desc_road
          "access_road" -> R.string.road_type_desc_access_road
          "pedestrian" -> R.string.road_type_desc_pedestrian
          "major_road" -> R.string.road_type_desc_major_road
          "state_road" -> R.string.road_type_desc_state_road
          "cycleway" -> R.string.road_type_desc_cycleway
          "track" -> R.string.road_type_desc_track
          "path" -> R.string.road_type_desc_path
          "steps" -> R.string.road_type_desc_steps
          "cobblestone" -> R.string.road_type_desc_cobblestone
          "minor_road" -> R.string.road_type_desc_minor_road
          "street" -> R.string.road_type_desc_street
          "other" -> R.string.road_type_desc_other
          else -> R.string.road_type_desc_other
        }
    return resourceProvider.getString(roadTypeResId)
  }

  /**
   * Same lookup as getRoadTypeDescription but returns the short name; a new road value must be
   * added to both when blocks and to its list, or it shows as "other".
   */
  fun getRoadTypeName(
    resourceProvider: ResourceProvider,
    roadInfoValue: String
  ): String {
    // Unknown values fall back to road_type_other, the same result as the explicit "other" case.
    val roadTypeResId =
        when (roadInfoValue) {
          "motorway" -> R.string.road_type_motorway
          "natural" -> R.string.road_type_natural
          "paved" -> R.string.road_type_paved
          "unpaved" -> R.string.road_type_unpaved
          "road" -> R.string.road_type_road
          "access_road" -> R.string.road_type_access_road
          "pedestrian" -> R.string.road_type_pedestrian
          "major_road" -> R.string.road_type_major_road
          "state_road" -> R.string.road_type_state_road
          "cycleway" -> R.string.road_type_cycleway
          "track" -> R.string.road_type_track
          "path" -> R.string.road_type_path
          "steps" -> R.string.road_type_steps
          "cobblestone" -> R.string.road_type_cobblestone
          "minor_road" -> R.string.road_type_minor_road
          "street" -> R.string.road_type_street
          "other" -> R.string.road_type_other
          else -> R.string.road_type_other
        }
    return resourceProvider.getString(roadTypeResId)
  }
}
