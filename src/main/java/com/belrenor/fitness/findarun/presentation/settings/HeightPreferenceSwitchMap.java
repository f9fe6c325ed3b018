package com.belrenor.fitness.findarun.presentation.settings;

import com.belrenor.fitness.findarun.widget.HeightPreference;

public final class HeightPreferenceSwitchMap {
  /**
   * Index is a HeightPreference.HeightUnit ordinal: CM gives 1, FT gives 2, and any other unit gives 0.
   */
  public static final int[] $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit = new int[HeightPreference.HeightUnit.values().length];

  static {
    $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit[HeightPreference.HeightUnit.CM.ordinal()] = 1;
    $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit[HeightPreference.HeightUnit.FT.ordinal()] = 2;
  }
}
