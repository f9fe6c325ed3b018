package com.belrenor.fitness.findarun.presentation.routeviewer;

import com.belrenor.fitness.findarun.activity.CalorieCalculator;

public final class ActivityTypeSwitchMap {
  /**
   * Index is a CalorieCalculator.ActivityType ordinal and the value is a 1-based case number. Constants not
   * listed below stay 0, which matches none of cases 1 to 4.
   */
  public static final int[] $SwitchMap$com$belrenor$fitness$findarun$domain$Route$ActivityType = new int[CalorieCalculator.ActivityType.values().length];

  static {
    $SwitchMap$com$belrenor$fitness$findarun$domain$Route$ActivityType[CalorieCalculator.ActivityType.WALKING.ordinal()] = 1;
    $SwitchMap$com$belrenor$fitness$findarun$domain$Route$ActivityType[CalorieCalculator.ActivityType.RUNNING.ordinal()] = 2;
    $SwitchMap$com$belrenor$fitness$findarun$domain$Route$ActivityType[CalorieCalculator.ActivityType.ROAD_CYCLING.ordinal()] = 3;
    $SwitchMap$com$belrenor$fitness$findarun$domain$Route$ActivityType[CalorieCalculator.ActivityType.MOUNTAIN_BIKING.ordinal()] = 4;
  }
}
