/*
 * Writes workout data into files under the app's private "workouts" directory and returns content
 * URIs for them through a FileProvider, or null when writing fails. The CSV and GPX-zip exports
 * cover a whole list of routes under the shared base name "workouts", while the GPX and JPEG
 * exports are named after one workout's date in milliseconds. Each writer creates its file through
 * createWorkoutFile, then rebuilds the same path in the matching get...Uri function, so naming
 * must stay identical between writing and URI lookup. The zip export reuses exportGpx, writing one
 * GPX file per route and reading it back into the archive.
 */
package com.allaza.routerunner.export

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.content.FileProvider
import android.util.Xml
import com.allaza.routerunner.R
import com.allaza.routerunner.core.units.UnitsFormatter
import com.allaza.routerunner.db.model.Workout
import com.allaza.routerunner.db.model.WorkoutRoute
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Throws(IOException::class)
fun List<WorkoutRoute>.exportCsv(
    context: Context,
    workoutHelper: UnitsFormatter
): Uri? {
    // Declared outside the try so the finally block can flush and close whatever was opened,
    // including after a failed write.
    var writer: OutputStreamWriter? = null

    try {
        // Opening a FileOutputStream truncates the file, so each export replaces the previous
        // "workouts.csv".
        val file = createWorkoutFile(context, null, ".csv")
        writer = OutputStreamWriter(FileOutputStream(file))

        /*
            Write headers.
         */

        writer.write("\"${context.getString(R.string.workout_export_csv_date)}\",")
        writer.write("\"${context.getString(R.string.workout_export_csv_distance)}\",")
        writer.write("\"${context.getString(R.string.workout_export_csv_time)}\",")
        writer.write("\"${context.getString(R.string.workout_export_csv_speed)}\",")
        writer.write("\"${context.getString(R.string.workout_export_csv_pace)}\",")
        // The last header cell ends with a newline instead of a comma, which closes the header
        // line; the six columns match the order of the row values below.
        writer.write("\"${context.getString(R.string.workout_export_csv_kcal)}\"\n")

        /*
            Write rows.
         */

        for (route in this) {
            // Row values are written without quotes, so any comma in them becomes a dot to keep it
            // from splitting the cell; for instance a formatted "1,5 km" is written as "1.5 km".
            writer.write("${workoutHelper.formatDateTime(route.workout.date).replace(
                ",",
                "."
            )},")
            writer.write("${workoutHelper.formatDistance(route.workout.distance).replace(
                ",",
                "."
            )},")
            writer.write("${workoutHelper.formatDuration(route.workout.duration).replace(
                ",",
                "."
            )},")
            writer.write("${workoutHelper.formatSpeed(route.workout.averageSpeed).replace(
                ",",
                "."
            )},")
            // Pace comes from the same averageSpeed field as the speed column; only the formatter
            // call differs.
            writer.write("${workoutHelper.formatPace(route.workout.averageSpeed).replace(
                ",",
                "."
            )},")
            writer.write("${workoutHelper.formatCalories(route.workout.calories).replace(
                ",",
                "."
            )}\n")
        }

    } catch (t: Throwable) {
        // Any failure, including a missing resource string, is logged and becomes a null result
        // instead of a thrown exception.
        Timber.e(t, "Error while converting all workouts to CSV ZIP")
        return null
    } finally {
        // Runs on success and on failure; the writer is null only when the file could not be
        // opened.
        writer?.flush()
        writer?.close()
    }

    // Reached only after the writer was closed; the URI is rebuilt from the same "workouts.csv"
    // path that was just written.
    return getCsvUri(context)
}

@Throws(IOException::class)
fun List<WorkoutRoute>.exportGpxZip(context: Context): Uri? {
    var zipFileOutputStream: FileOutputStream? = null

    try {
        val zipFile = createWorkoutFile(context, null, ".zip")
        zipFileOutputStream = FileOutputStream(zipFile)
        val buffer = BufferedOutputStream(zipFileOutputStream)
        val zipOutputStream = ZipOutputStream(buffer)

        // Each route is first written to its own "<date millis>.gpx" file; a route whose export
        // returns null is left out of the archive without stopping the loop.
        for (route in this) {
            val gpxFileUri = route.exportGpx(context)
            if (gpxFileUri != null) {
                // Convert Uri to InputStream and add it to zip file.
                val gpxInputStream = context.contentResolver.openInputStream(gpxFileUri)
                // The entry name is everything after the last slash of the URI string, e.g.
                // ".../1500000000000.gpx" gives "1500000000000.gpx"; two workouts with the same
                // date give the same name, which ZipOutputStream rejects with an exception, ending
                // the export with null.
                val fileName = gpxFileUri.toString().substring(
                    startIndex = gpxFileUri.toString().lastIndexOf("/") + 1
                )
                zipOutputStream.putNextEntry(ZipEntry(fileName))
                // The whole GPX file is read into memory, and use closes the input stream before
                // the bytes are written.
                zipOutputStream.write(gpxInputStream.use { it.readBytes() })
                zipOutputStream.closeEntry()
            }
        }

        // Closing the zip stream writes the archive's central directory and also closes the
        // buffered and file streams beneath it.
        zipOutputStream.close()

    } catch (t: Throwable) {
        Timber.e(t, "Error while converting all workouts to GPX ZIP")
        return null
    } finally {
        // Closes the file stream when an exception skipped the zip close above.
        zipFileOutputStream?.close()
    }

    return getZipUri(context)
}

@Throws(IOException::class)
fun WorkoutRoute.exportGpx(context: Context): Uri? {
    val stringWriter = StringWriter()
    // The 'Z' is a quoted literal, not a zone pattern, which is why the zone is set to UTC below;
    // e.g. epoch millisecond 0 formats as "1970-01-01T00:00:00Z".
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    // GPX times are written in UTC.
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val serializer = Xml.newSerializer()
    serializer.setOutput(stringWriter)
    // Declares UTF-8 with standalone set; the bytes are later written with Kotlin's default
    // toByteArray charset, which is UTF-8, so they agree.
    serializer.startDocument("UTF-8", true)

    serializer.startTag(null, "gpx")
    // Attributes must be added right after their startTag and before any child tag or text, which
    // is also why lat and lon come before the ele element below.
    serializer.attribute(null, "version", "1.1")
    serializer.attribute(null, "creator", "Route Runner")

    // Add document metadata.
    serializer.startTag(null, "metadata")
    serializer.startTag(null, "time")
    serializer.text(dateFormat.format(workout.date))
    serializer.endTag(null, "time")
    serializer.startTag(null, "name")
    serializer.text("Workout")
    serializer.endTag(null, "name")
    serializer.endTag(null, "metadata")

    // Start tracker segment.
    serializer.startTag(null, "trk")
    serializer.startTag(null, "trkseg")

    // Add all route locations.
    for (location in locations) {
        serializer.startTag(null, "trkpt")

        // Add location coordinates and update time.
        serializer.attribute(null, "lat", location.latitude.toString())
        serializer.attribute(null, "lon", location.longitude.toString())
        serializer.startTag(null, "ele")
        serializer.text(location.elevation.toString())
        serializer.endTag(null, "ele")
        serializer.startTag(null, "time")
        serializer.text(dateFormat.format(Date(location.time)))
        serializer.endTag(null, "time")

        serializer.endTag(null, "trkpt")
    }

    // Finish tracker segment.
    serializer.endTag(null, "trkseg")
    serializer.endTag(null, "trk")

    serializer.endTag(null, "gpx")
    serializer.endDocument()
    // Pushes everything the serializer buffered into the StringWriter before it is read.
    serializer.flush()

    // Convert the serialized document to a string.
    val xml = stringWriter.toString()

    var gpxFileOutputStream: FileOutputStream? = null
    try {
        // The document is built fully in memory first, so the file is only opened once
        // serialization has finished; serializer errors above are outside this try and reach the
        // caller.
        val gpxFile = createWorkoutFile(context, workout, ".gpx")
        gpxFileOutputStream = FileOutputStream(gpxFile)
        gpxFileOutputStream.write(xml.toByteArray())

    } catch (t: Throwable) {
        Timber.e(t, "Error while converting workout to GPX")
        return null
    } finally {
        gpxFileOutputStream?.close()
    }

    return getGpxUri(context, workout)
}

@Throws(IOException::class)
fun Bitmap.saveWorkoutImage(context: Context, workout: Workout): Uri? {
    var imageFileOutputStream: FileOutputStream? = null

    try {
        // Convert the bitmap to JPG and save it to file.
        val imageFile = createWorkoutFile(context, workout, ".jpg")
        imageFileOutputStream = FileOutputStream(imageFile)

        // JPEG at quality 100, the highest setting; the Boolean result of compress is not checked.
        compress(Bitmap.CompressFormat.JPEG, 100, imageFileOutputStream)

    } catch (t: Throwable) {
        Timber.e(t, "Error while converting bitmap to jpg")
        return null
    } finally {
        imageFileOutputStream?.close()
        // The bitmap is recycled on every path, including failure, so the caller cannot draw or
        // reuse it after this call.
        recycle()
    }

    return getImageUri(context, workout)
}

/**
 * Each URI helper only rebuilds the path and does not write anything, so the URI can name a file
 * that was never written.
 */
fun getCsvUri(context: Context): Uri =
    FileProvider.getUriForFile(context, getAuthority(), createWorkoutFile(context, null, ".csv"))

fun getZipUri(context: Context): Uri =
    FileProvider.getUriForFile(context, getAuthority(), createWorkoutFile(context, null, ".zip"))

fun getGpxUri(context: Context, workout: Workout): Uri =
    FileProvider.getUriForFile(context, getAuthority(), createWorkoutFile(context, workout, ".gpx"))

fun getImageUri(context: Context, workout: Workout): Uri =
    FileProvider.getUriForFile(context, getAuthority(), createWorkoutFile(context, workout, ".jpg"))

/**
 * Creates the "workouts" directory in internal storage when absent and returns a File for the
 * name; the file itself is not created here.
 */
private fun createWorkoutFile(context: Context, workout: Workout?, suffix: String): File {
    val directory = File(context.filesDir, "workouts")
    if (!directory.exists()) {
        directory.mkdirs()
    }

    return File(directory, buildFileName(workout, suffix))
}

private fun buildFileName(workout: Workout?, suffix: String): String {
    // If workout is specific, return their filename.
    // If workout is null, return general workout filename.
    return "${workout?.date?.time?.toString() ?: "workouts"}$suffix"
}

/**
 * Passed to FileProvider.getUriForFile on every URI lookup, so it has to equal the authority of
 * the app's registered FileProvider.
 */
private fun getAuthority(): String = "com.allaza.routerunner.fileprovider"
