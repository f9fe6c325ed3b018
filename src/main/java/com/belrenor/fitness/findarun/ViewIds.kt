package com.belrenor.fitness.findarun

/**
 * The view ids that the map screens and the segment rows look up, each the layout id of that name.
 */
object ViewIds {
    val aBModeConent get() = R.id.aBModeConent
    val activityIcon get() = R.id.activityIcon
    val activityText get() = R.id.activityText
    val addLocationFab get() = R.id.addLocationFab
    val bottomFabContainer get() = R.id.bottomFabContainer
    val calBurnText get() = R.id.calBurnText
    val cancelBtn get() = R.id.cancelBtn
    val cancelPointSelectionBtn get() = R.id.cancelPointSelectionBtn
    val coordinatorLayout get() = R.id.coordinatorLayout
    val dismissFab get() = R.id.dismissFab
    val distance get() = R.id.distance
    val distanceText get() = R.id.distanceText
    val drawModeContent get() = R.id.drawModeContent
    val elevChart get() = R.id.elevChart
    val elevDownText get() = R.id.elevDownText
    val elevText get() = R.id.elevText
    val elevUpText get() = R.id.elevUpText
    val elevationBtn get() = R.id.elevationBtn
    val elevationSection get() = R.id.elevationSection
    val expandIcon get() = R.id.expandIcon
    val hideElevationBtn get() = R.id.hideElevationBtn
    val loadingView get() = R.id.loadingView
    val mainCardMainContent get() = R.id.mainCardMainContent
    val map get() = R.id.map
    val mapPointSelectionPrompt get() = R.id.mapPointSelectionPrompt
    val mapPointSelectionPromptTv get() = R.id.mapPointSelectionPromptTv
    val mapViewTouchInterceptor get() = R.id.mapViewTouchInterceptor
    val missingInfoText get() = R.id.missingInfoText
    val nextSegment get() = R.id.nextSegment
    val otherModeIcon get() = R.id.otherModeIcon
    val otherModeName get() = R.id.otherModeName
    val paceBtn get() = R.id.paceBtn
    val previousSegment get() = R.id.previousSegment
    val roadSegmentsChartContainer get() = R.id.roadSegmentsChartContainer
    val routeSummarySection get() = R.id.routeSummarySection
    val saveBtn get() = R.id.saveBtn
    val saveRouteBtn get() = R.id.saveRouteBtn
    val saveRouteLayout get() = R.id.saveRouteLayout
    val segmentInfo get() = R.id.segmentInfo
    val segmentType get() = R.id.segmentType
    val snapToRoadBtn get() = R.id.snapToRoadBtn
    val startDrawingFab get() = R.id.startDrawingFab
    val stopDrawingFab get() = R.id.stopDrawingFab
    val switchModeBtn get() = R.id.switchModeBtn
    val timeText get() = R.id.timeText
    val tryAgainBtn get() = R.id.tryAgainBtn
    val undoBtn get() = R.id.undoBtn
    val viewSegments get() = R.id.viewSegments
    val zoomInBtn get() = R.id.zoomInBtn
    val zoomLayout get() = R.id.zoomLayout
    val zoomOutBtn get() = R.id.zoomOutBtn
}
