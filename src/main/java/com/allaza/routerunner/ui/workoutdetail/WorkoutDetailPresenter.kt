/*
 * Prepares the data for the workout detail screen off the main thread and passes each result to
 * the attached view on the main thread. showRoute turns stored locations into map segments colored
 * by speed, start and finish markers, numbered distance markers and map bounds. showCharts builds
 * one line chart of elevation and speed; when no location has an elevation, it first fetches
 * elevations, interpolates them and saves them to the database. Sharing and deletion run GPX
 * export, image merging and saving, and the DAO delete on the io scheduler. attach must come
 * before any result should reach the view, and detach cancels the route and chart work and drops
 * the view.
 */
package com.allaza.routerunner.ui.workoutdetail

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.support.v4.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.ui.IconGenerator
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.AppDatabase
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutLocation
import com.allaza.routerunner.db.model.WorkoutRoute
import com.allaza.routerunner.maps.api.MapsApi
import com.allaza.routerunner.maps.directions.DirectionsHelper
import com.allaza.routerunner.export.exportGpx
import com.allaza.routerunner.export.saveWorkoutImage
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import timber.log.Timber

/**
 * Contains logic for the workout detail view (map and graph drawing,
 * sharing of the images/files, etc).
 */
class WorkoutDetailPresenter(
	private val context: Context,
	private val database: AppDatabase,
	private val workoutHelper: UnitsFormatter,
	private val directionsApiService: MapsApi
) {
	/**
	 * Set by attach and cleared by detach; every callback reads it with ?. so a result that
	 * arrives after detach is dropped.
	 */
	private var view: WorkoutDetailContract.View? = null
	private val mapIconGenerator = IconGenerator(context)
	/**
	 * Holds the showRoute and showCharts subscriptions so detach can cancel them; once disposed, a
	 * CompositeDisposable disposes anything added later at once, so this presenter cannot be
	 * reused after detach.
	 */
	private val disposables = CompositeDisposable()

	fun attach(
		view: WorkoutDetailContract.View
	) {
		this.view = view
	}

	fun detach() {
		// Disposing before nulling the view stops pending route and chart work from delivering
		// into a detached screen.
		disposables.dispose()
		view = null
	}

	/**
	 * Draws the route map.
	 */
	fun showRoute(
		workoutWithLocations: WorkoutRoute
	) {
		// Written inside doOnNext on the io thread and read in onSuccess on the main thread; stays
		// null when the workout has no locations.
		var boundsBuilder: LatLngBounds? = null

		val colorStart = ContextCompat.getColor(context, R.color.workout_line_color_slow)
		val colorEnd = ContextCompat.getColor(context, R.color.workout_line_color_fast)

		// Filled by the doOnNext below and read by the following map, which depends on that order
		// to pair each segment with its speed.
		val routePoints = mutableListOf<LatLng>()

		// Converts to Location only to use distanceTo for the cumulative distance that places the
		// numbered markers.
		val locationObservable = Flowable.fromIterable(workoutWithLocations.locations)
			.map { item ->
				Location("").apply {
					latitude = item.latitude
					longitude = item.longitude
				}
			}
			.toList()
			.map { points ->
				val markerList = mutableListOf<MarkerOptions>()

				// Add starting point marker
				points.firstOrNull()?.let {
					// Start and finish markers use a -90 rotation; numbered markers use 0.
					createWaypointMarker(mapIconGenerator, LatLng(it.latitude, it.longitude),
						context.getString(R.string.route_waypoint_name_start), -90,
						ContextCompat.getColor(context, R.color.colorWaypointStart),
						R.style.Waypoint_Start)?.let { marker ->
						markerList.add(marker)
					}
				}

				// Add a numbered waypoint marker after each full distance unit
				var distance = 0f
				// Number of the next threshold to cross; marker N appears once the scaled distance
				// passes N times 1000.
				var waypointPointNumber = 1

				points.forEachIndexed { pos, curr ->
					// Check distance to the next point only if it's not the finish point
					val next = points.getOrNull(pos + 1)

					if (next != null) {
						// distanceTo returns meters, so distance is the metres walked up to next.
						distance += next.distanceTo(curr)

						// With a scale of 1, a running total of 1050 m passes 1 × 1000, so marker
						// "1" goes at next. Only one marker can be added per segment, even if a
						// long segment crosses two thresholds.
						if (workoutHelper.distanceScale * distance > waypointPointNumber * 1000) {
							createWaypointMarker(mapIconGenerator, LatLng(next.latitude, next.longitude),
								waypointPointNumber.toString(), 0,
								ContextCompat.getColor(context, R.color.colorWaypointWaypoint),
								R.style.Waypoint_Waypoint)?.let {
								markerList.add(it)
							}
							waypointPointNumber++
						}
					}
				}

				// Add finish point marker
				points.lastOrNull()?.let {
					createWaypointMarker(mapIconGenerator, LatLng(it.latitude, it.longitude),
						context.getString(R.string.route_waypoint_name_finish), -90,
						ContextCompat.getColor(context, R.color.colorWaypointFinish),
						R.style.Waypoint_Finish)?.let { marker ->
						markerList.add(marker)
					}
				}

				return@map markerList
			}

		// Emits the whole list once, so firstOrError below turns it into a Single for the zip.
		val routeObservable = Flowable.just(workoutWithLocations.locations)
			.doOnNext { locations ->
				val bounds = LatLngBounds.Builder()
				locations.forEach {
					val point = LatLng(it.latitude, it.longitude)
					routePoints.add(point)
					bounds.include(point)
				}
				// LatLngBounds.Builder.build throws when no point was included, so bounds are
				// built only for a non-empty route.
				if (routePoints.isNotEmpty()) {
					boundsBuilder = bounds.build()
				}
			}
			.map { locations -> locations.map { it.speedKmh } }
			.map { speeds ->
				// Color each segment between the slow and the fast color by its speed
				val maxSpeed = speeds.maxOrNull() ?: 0f
				// Each segment takes the speed of its start point. For example, with speeds 5, 10
				// and 15, the segment starting at speed 10 gets fraction (10 - 5) / (15 - 5) =
				// 0.5, halfway between the two colors. Equal speeds give 0, the slow color.
				val minSpeed = speeds.minOrNull() ?: 0f
				// n points give n - 1 segments, and index i pairs routePoints[i] with speeds[i].
				routePoints.zipWithNext().mapIndexed { index, (start, end) ->
					val fraction = if (maxSpeed > minSpeed) {
						(speeds[index] - minSpeed) / (maxSpeed - minSpeed)
					} else {
						0f
					}
					PolylineOptions()
						.add(start, end)
						.color(ArgbEvaluator().evaluate(fraction, colorStart, colorEnd) as Int)
				}
			}
			.firstOrError()

		// Waits for both the polylines and the markers; the onError handler is empty, so a failure
		// leaves the map without a route.
		val combinedObservable = Single.zip(routeObservable, locationObservable,
			BiFunction<List<PolylineOptions>, List<MarkerOptions>, Pair<List<PolylineOptions>, List<MarkerOptions>>> { polylines, markers ->
				Pair(polylines, markers)
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { }, onSuccess = {
				view?.showRoute(it.first, it.second, boundsBuilder)
			})

		disposables.add(combinedObservable)
	}

	/**
	 * Shows charts for speed and elevation (elevations are requested from the API when no location has one).
	 */
	fun showCharts(
		workoutWithLocations: WorkoutRoute
	) {
		val flowable = Flowable.just(workoutWithLocations.locations)
			.flatMap { locations ->
				// Start with existing results
				var flowable: Flowable<List<WorkoutLocation>> = Flowable.just(locations)

				// The API is queried only when no location has an elevation.
				if (!locations.any { it.hasElevation }) {
					// The code assumes the API returns one result per entry in positions, in the
					// same order, and that positions are indices into locations.
					val (positions, pathString) = DirectionsHelper.encodeLocations(locations)

					flowable = directionsApiService.fetchElevation(pathString)
						.doOnSuccess { response ->
							val heightResponse = response.results

							if (response.isStatusOk && heightResponse != null) {
								// Interpolation state: the height and index of the last answered
								// position, plus the next answer's height and index.
								var nextHeightPos: Int? = 0
								var prevHeight: Float? = null
								var prevHeightPos = 0
								var nextHeight: Float? = null
								var updatePos = 0

								// Interpolate heights between the requested positions
								locations.forEachIndexed { pos, loc ->
									if (pos in positions) {
										// Take answer i as the current height and answer i + 1 as
										// the target. With positions [0, 10] and heights 100 and
										// 120, location 5 gets 100 + 5 × (120 - 100) / 10 = 110.
										prevHeight = heightResponse.getOrNull(updatePos)?.elevation
										updatePos++
										nextHeight = heightResponse.getOrNull(updatePos)?.elevation
										nextHeightPos = positions.getOrNull(updatePos)
										prevHeightPos = pos
									}

									// Locations before the first answered position keep no
									// elevation.
									if (prevHeight != null) {
										loc.hasElevation = true
										loc.elevation = if (nextHeight != null && nextHeightPos != null) {
											interpolate(prevHeightPos.toFloat(), nextHeightPos!!.toFloat(),
												prevHeight!!, nextHeight!!, pos.toFloat())
										} else {
											// After the last answered position there is no next
											// height, so the last one is carried flat.
											prevHeight!!
										}
									}
								}

								// Saving sets hasElevation on these rows, so a later call skips
								// the API. A response that is not OK leaves the locations
								// unchanged, and the chart is drawn without elevation.
								database.workoutLocationDao().update(*locations.toTypedArray())
							}
						}
						.toFlowable()
						.flatMap {
							// Return original location list
							Flowable.just(locations)
						}
				}

				return@flatMap flowable
			}
			.map { locations ->
				val speedEntries = mutableListOf<PointValue>()
				val elevationEntries = mutableListOf<PointValue>()

				val speedWorkouts = mutableListOf<Float>()
				val elevationWorkouts = mutableListOf<Float>()

				// Collect ranges information
				locations.forEach {
					if (it.hasSpeed) {
						// Speeds and elevations are collected in display units, so the ranges
						// below match the plotted values.
						speedWorkouts.add(it.speedKmh * workoutHelper.distanceScale)
					}
					if (it.hasElevation) {
						elevationWorkouts.add(it.elevation * workoutHelper.heightScale)
					}
				}

				// Ranges are null when there are no entries
				val maxSpeed = speedWorkouts.maxOrNull()
				val minSpeed = speedWorkouts.minOrNull()
				val maxElevation = elevationWorkouts.maxOrNull()
				val minElevation = elevationWorkouts.minOrNull()

				val axisChart = LineChartData()

				// A chart is built if either speed or elevation has a range; otherwise an empty
				// LineChartData is returned.
				if ((maxSpeed != null && minSpeed != null) || (maxElevation != null && minElevation != null)) {
					// Create line entries
					var distance = 0f

					locations.forEachIndexed { pos, curr ->
						val nextPos = pos + 1
						val next = locations.getOrNull(nextPos)

						if (next != null) {
							// Speed is rescaled into the elevation range so that both lines share
							// the left axis; minSpeed maps to minElevation and maxSpeed to
							// maxElevation. With speeds 0–20 and elevations 100–200, a speed of 10
							// plots at 150. Without elevations, no speed points are added.
							if (curr.hasSpeed && maxSpeed != null && minSpeed != null && maxElevation != null && minElevation != null) {
								val interpolated =
									interpolate(
										maxSpeed,
										minSpeed,
										maxElevation,
										minElevation,
										curr.speedKmh * workoutHelper.distanceScale
									)

								speedEntries.add(PointValue(distance, interpolated))
							}

							if (curr.hasElevation) {
								val elevationInCorrectUnits = curr.elevation * workoutHelper.heightScale
								elevationEntries.add(PointValue(distance, elevationInCorrectUnits))
							}

							// The x axis is cumulative distance in kilometres times distanceScale.
							// The last location adds no point because it has no next.
							distance += ((next.distanceTo(curr) / 1000f) * workoutHelper.distanceScale)
						}
					}

					// Reduce number of speed points to about 50
					val allowedPoints = 50
					// With 120 entries, round(2.4) = 2 keeps 60 points; with 130 entries,
					// round(2.6) = 3 keeps 44.
					val step = if (speedEntries.size > allowedPoints) {
						Math.round(speedEntries.size / allowedPoints.toFloat())
					} else {
						1
					}

					val reducedSpeedEntries = (speedEntries.indices step step).map {
						speedEntries[it]
					}

					// Prepare lines
					val elevationLine = Line(elevationEntries)
						.setColor(ContextCompat.getColor(context, R.color.colorTextSecondary))
						.setHasPoints(false)
						.setCubic(true)
						.setFilled(true)
						.setStrokeWidth(2)

					val speedLine = Line(reducedSpeedEntries)
						.setColor(ContextCompat.getColor(context, R.color.colorPrimary))
						.setHasPoints(false)
						.setCubic(true)
						.setStrokeWidth(1)

					// Prepare lines (if they have data)
					val lines = mutableListOf<Line>()

					// Only lines that have points are added, and the elevation line is added first
					// so it is drawn beneath the speed line.
					if (elevationEntries.isNotEmpty()) {
						lines.add(elevationLine)
					}

					if (reducedSpeedEntries.isNotEmpty()) {
						lines.add(speedLine)
					}

					// Draw lines if they have data
					if (lines.isNotEmpty()) {
						axisChart.setLines(lines)
						axisChart.setAxisXBottom(Axis()
							.setName(context
								.getString(R.string.workout_detail_chart_axis_bottom))
							.setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary))
							.setMaxLabelChars(4)
							.setFormatter(SimpleAxisValueFormatter()
								.setAppendedText((" " + workoutHelper.distanceUnit).toCharArray()))
							.setHasLines(true)
							.setHasTiltedLabels(true)
						)

						// Left axis (elevation)
						axisChart.setAxisYLeft(Axis()
							.setName(context.getString(R.string.workout_detail_chart_axis_left, workoutHelper.reducedUnit))
							.setHasLines(true)
							.setMaxLabelChars(4)
							.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
						)

						// Right axis (speed)
						if (reducedSpeedEntries.isNotEmpty() &&
							maxElevation != null &&
							minElevation != null &&
							maxSpeed != null &&
							minSpeed != null) {
							// The right axis exists only when the speed line was plotted, because
							// its labels depend on both ranges.
							axisChart.setAxisYRight(Axis()
								.setName(context.getString(R.string.workout_detail_chart_axis_right, workoutHelper.speedUnit))
								.setHasLines(true)
								.setMaxLabelChars(4)
								.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
								.setFormatter(object : SimpleAxisValueFormatter() {
									// Map the axis values back to the speed range
									override fun formatValueForAutoGeneratedAxis(labelBuffer: CharArray, rawValue: Float, decimalDigitsNumber: Int): Int {
										val realValue = interpolate(maxElevation, minElevation, maxSpeed, minSpeed, rawValue)
										return super.formatValueForAutoGeneratedAxis(labelBuffer, realValue, 1)
									}
								})
							)
						}
					}
				}

				return@map axisChart
			}
			.firstOrError()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())

		// On any error, including a failed elevation fetch, the view gets null instead of a chart.
		disposables.add(flowable.subscribeBy(
			onError = {
				Timber.e(it, "Error while generating graph points for workout detail")

				view?.showChart(null)
			},
			onSuccess = { chart ->
				view?.showChart(chart)
			}
		))
	}

	/**
	 * Shares the workout as a GPX file.
	 */
	fun shareGpx(
		workoutWithLocations: WorkoutRoute
	) {
		// A null URI from exportGpx becomes an error, which the empty onError swallows, so nothing
		// is shared.
		Single.just(workoutWithLocations)
			.map { workout ->
				val gpxUri = workout.exportGpx(context)
				if (gpxUri == null) {
					throw IllegalArgumentException("GPX uri is null")
				} else {
					gpxUri
				}
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { }, onSuccess = { gpxUri ->
				view?.shareGpx(gpxUri)
			})
	}

	/**
	 * Shares an image of the workout.
	 */
	fun shareImage(
		viewBitmap: Bitmap,
		bitmapMap: Bitmap,
		workout: Workout
	) {
		Single.fromCallable { Pair(viewBitmap, bitmapMap) }
			.map { (viewImage, mapImage) ->
				val merged = Bitmap.createBitmap(viewImage.width, viewImage.height, Bitmap.Config.ARGB_8888)
				val canvas = Canvas(merged)
				canvas.drawBitmap(mapImage, 0f, 0f, null)
				canvas.drawBitmap(viewImage, 0f, 0f, null)
				merged
			}
			.map { bitmap ->
				val jpegUri = bitmap.saveWorkoutImage(context, workout)
				if (jpegUri == null) {
					throw IllegalArgumentException("JPG uri is null")
				} else {
					jpegUri
				}
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { }, onSuccess = { jpegUri ->
				view?.shareImage(jpegUri)
			})
	}

	fun deleteWorkout(
		workoutId: Long
	) {
		// The callable only returns workoutId, and the delete then runs on the io scheduler; the
		// view is not notified of the result.
		Single
			.fromCallable(WorkoutIdCallable(workoutId))
			.doOnSuccess {
				database.workoutDao().deleteById(it)
			}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { })
	}

	private fun createWaypointMarker(
		iconGenerator: IconGenerator,
		latLng: LatLng,
		text: String,
		rotation: Int,
		backgroundColor: Int,
		textStyle: Int
	): MarkerOptions? {
		// The generator is shared by all markers, so rotation, color and text style must be set
		// again before every makeIcon.
		iconGenerator.setRotation(rotation)
		iconGenerator.setColor(backgroundColor)
		iconGenerator.setTextAppearance(textStyle)

		// If makeIcon returns null, the marker is left out of the list.
		return iconGenerator.makeIcon(text)?.let {
			MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory.fromBitmap(it))
		}
	}

	/**
	 * Maps rawValue linearly from the first range onto the second one.
	 */
	private fun interpolate(
		maxSpeed: Float,
		minSpeed: Float,
		maxElevation: Float,
		minElevation: Float,
		rawValue: Float
	) = if (minSpeed == maxSpeed) maxElevation else (rawValue - maxSpeed) * ((minElevation - maxElevation) / (minSpeed - maxSpeed)) + maxElevation
}
