/*
 * Translates each DragDropSwipeRecyclerView.ListOrientation constant into a fixed case number from
 * 1 to 6, so code can branch on an orientation by reading table[orientation.ordinal()] and
 * switching on the integer. Both tables are filled once, in the static initializer, when the class
 * is first used. The ordinals are read from the enum at that moment, so the mapping stays right if
 * the enum's constants are reordered. The case numbers follow the order of assignment below, not
 * the enum's ordinals.
 */
package com.ralvalix.dragdropswiperecyclerview;

/**
 * Two tables that map each ListOrientation ordinal to a 1-based case number. Both hold the same
 * six entries, so either one gives the same answer for the same orientation.
 */
public final class ListOrientationSwitchMap {
  /**
   * Created with one slot per orientation constant, so every ordinal is a valid index; this
   * initializer runs before the static block, so the block can fill it.
   */
  public static final int[] $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation = new int[DragDropSwipeRecyclerView.ListOrientation.values().length];

  /**
   * This field is final but is assigned only inside the static block below, after the first table
   * is filled.
   */
  public static final int[] $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$;

  static {
    // Each constant is read into a local once so both tables index by the same ordinals. For
    // example, GRID_LIST_WITH_VERTICAL_SWIPING maps to 6 in both tables.
    DragDropSwipeRecyclerView.ListOrientation verticalWithVerticalDragging = DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING;
    // Worked case: if VERTICAL_LIST_WITH_VERTICAL_DRAGGING had ordinal 3, slot 3 would hold 1 and
    // a lookup for that orientation would select case 1.
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[verticalWithVerticalDragging.ordinal()] = 1;
    DragDropSwipeRecyclerView.ListOrientation verticalWithUnconstrainedDragging = DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_UNCONSTRAINED_DRAGGING;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[verticalWithUnconstrainedDragging.ordinal()] = 2;
    DragDropSwipeRecyclerView.ListOrientation horizontalWithUnconstrainedDragging = DragDropSwipeRecyclerView.ListOrientation.HORIZONTAL_LIST_WITH_UNCONSTRAINED_DRAGGING;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[horizontalWithUnconstrainedDragging.ordinal()] = 3;
    DragDropSwipeRecyclerView.ListOrientation horizontalWithHorizontalDragging = DragDropSwipeRecyclerView.ListOrientation.HORIZONTAL_LIST_WITH_HORIZONTAL_DRAGGING;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[horizontalWithHorizontalDragging.ordinal()] = 4;
    DragDropSwipeRecyclerView.ListOrientation gridWithHorizontalSwiping = DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[gridWithHorizontalSwiping.ordinal()] = 5;
    DragDropSwipeRecyclerView.ListOrientation gridWithVerticalSwiping = DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_VERTICAL_SWIPING;
    // 6 is the highest case number; a new orientation needs a new line in both halves of this
    // block to receive a case.
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation[gridWithVerticalSwiping.ordinal()] = 6;
    // Sized from values().length, so any orientation without an entry here stays 0 in both tables
    // and matches no case from 1 to 6.
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$ = new int[DragDropSwipeRecyclerView.ListOrientation.values().length];
    // Reusing the locals means each constant is read only once; changing a number here without
    // changing it above makes the two tables disagree.
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[verticalWithVerticalDragging.ordinal()] = 1;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[verticalWithUnconstrainedDragging.ordinal()] = 2;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[horizontalWithUnconstrainedDragging.ordinal()] = 3;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[horizontalWithHorizontalDragging.ordinal()] = 4;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[gridWithHorizontalSwiping.ordinal()] = 5;
    $SwitchMap$com$ralvalix$dragdropswiperecyclerview$DragDropSwipeRecyclerView$ListOrientation$[gridWithVerticalSwiping.ordinal()] = 6;
  }
}
