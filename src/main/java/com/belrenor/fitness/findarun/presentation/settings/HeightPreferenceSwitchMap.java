package com.belrenor.fitness.findarun.presentation.settings;

import com.belrenor.fitness.findarun.widget.HeightPreference;

public final class HeightPreferenceSwitchMap {
  /**
   * Index is a HeightPreference.Unit ordinal: CM gives 1, FT gives 2, and any other unit gives 0.
   */
  public static final int[] $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit = new int[HeightPreference.Unit.values().length];

  static {
    $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit[HeightPreference.Unit.CM.ordinal()] = 1;
    $SwitchMap$com$belrenor$fitness$findarun$widget$HeightPreference$Unit[HeightPreference.Unit.FT.ordinal()] = 2;
  }
}
