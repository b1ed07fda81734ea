/*
 * Builds a parent-facing weekly summary of denture wear, diary activity and appointments, then
 * renders it as an email subject, an email body and a PDF file. buildManualWeeklyReport does all
 * the aggregation into a ManualWeeklyReport, and the other builders only read that report. Text is
 * written in Latin script and passed through toScript for the chosen script. The PDF is drawn one
 * text line at a time with a shared vertical cursor that opens a new page when space runs out.
 */
package com.ixverix.zubko

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Patterns
import com.ixverix.zubko.data.Appointment
import com.ixverix.zubko.data.DayLog
import com.ixverix.zubko.data.GOAL_MINUTES
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.data.Stats
import com.ixverix.zubko.data.UserProfile
import com.ixverix.zubko.data.levelProgress
import com.ixverix.zubko.ui.formatMinutes
import com.ixverix.zubko.ui.toScript
import java.io.File
import java.io.FileOutputStream
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Indexed by dayOfWeek.value - 1, so the list must stay Monday-first to match ISO DayOfWeek values
 * 1 to 7.
 */
private val DAY_NAMES = listOf("Ponedeljak", "Utorak", "Sreda", "Četvrtak", "Petak", "Subota", "Nedelja")

/**
 * The trimmed value is used only for matching; the caller's string is returned unchanged in no
 * form, only as a Boolean.
 */
fun isValidParentEmail(email: String): Boolean =
    Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()

/**
 * with(MONDAY) stays inside the ISO Monday-to-Sunday week, so a Sunday maps back six days. For a
 * Wednesday, thisWeekMonday is two days earlier, start is the Monday before that, and the end is
 * start plus 6, giving an inclusive Monday-to-Sunday pair.
 */
fun previousCompletedWeekRange(today: LocalDate): Pair<LocalDate, LocalDate> {
    val thisWeekMonday = today.with(DayOfWeek.MONDAY)
    val start = thisWeekMonday.minusDays(7)
    return start to start.plusDays(6)
}

fun buildManualWeeklyReport(
    profile: UserProfile,
    dayLogs: Map<String, DayLog>,
    photoTimestamps: List<Long>,
    appointments: List<Appointment>,
    stats: Stats,
    weekStart: LocalDate,
    weekEnd: LocalDate,
): ManualWeeklyReport {
    // Inclusive of weekEnd; yields an empty list if weekStart is after weekEnd.
    val days = generateSequence(weekStart) { it.plusDays(1) }.takeWhile { !it.isAfter(weekEnd) }.toList()
    // Day logs are keyed by the ISO LocalDate string; a missing day gives null and counts as zero
    // everywhere below.
    val logs = days.map { dayLogs[it.toString()] }
    val daily = days.zip(logs.map { it?.wornMinutes ?: 0 })
    val total = daily.sumOf { it.second }
    val zone = ZoneId.systemDefault()
    val startMillis = weekStart.atStartOfDay(zone).toInstant().toEpochMilli()
    // Next midnight minus one millisecond is the last instant of weekEnd in the system zone, so
    // the inclusive ranges below cover the whole final day even when that day is not 24 hours
    // long.
    val endMillis = weekEnd.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1
    // averageMinutes always divides by 7 with integer truncation, whatever the number of days;
    // 1000 total minutes gives 142. brushes counts morning and evening separately, so at most two
    // per logged day. nextAppointment is the earliest unattended appointment of any date, not
    // limited to the period.
    return ManualWeeklyReport(
        childName = profile.name.trim(),
        periodStart = weekStart,
        periodEnd = weekEnd,
        dailyMinutes = daily,
        totalMinutes = total,
        averageMinutes = total / 7,
        goalDays = daily.count { it.second >= GOAL_MINUTES },
        diaryPhotos = photoTimestamps.count { it in startMillis..endMillis },
        cleanings = logs.sumOf { it?.cleanings ?: 0 },
        brushes = logs.count { it?.brushedMorning == true } + logs.count { it?.brushedEvening == true },
        attendedInPeriod = appointments.filter { it.attended && it.dateMillis in startMillis..endMillis },
        nextAppointment = appointments.filter { !it.attended }.minByOrNull { it.dateMillis },
        levelTitle = levelProgress(stats.points).first.title,
        points = stats.points,
    )
}

/**
 * Same pattern and Serbian locale as dateFormatter in the PDF, so email and PDF show identical
 * dates.
 */
private fun LocalDate.pdfDate(): String =
    format(DateTimeFormatter.ofPattern("d. MMMM yyyy.", Locale.forLanguageTag("sr")))

/**
 * The whole body is assembled in Latin and converted once. The name is left out of the greeting
 * when blank. The reward line is driven by diaryPhotos, using the singular noun only for exactly
 * one.
 */
fun buildManualReportEmailBody(report: ManualWeeklyReport, script: ScriptType): String {
    val greetingName = report.childName
    return toScript(buildString {
        append("Zdravo,\n\n")
        if (greetingName.isBlank()) append("u prilogu je Zubko nedeljni izveštaj.")
        else append("u prilogu je Zubko nedeljni izveštaj za ").append(greetingName).append('.')
        append("\n\n")
        append("Period: ").append(report.periodStart.pdfDate()).append(" – ").append(report.periodEnd.pdfDate()).append("\n\n")
        append("Ukupno nošenje proteze: ").append(formatMinutes(report.totalMinutes, script)).append('\n')
        append("Prosek po danu: ").append(formatMinutes(report.averageMinutes, script)).append('\n')
        append("Ostvaren dnevni cilj: ").append(report.goalDays).append(" od 7 dana").append('\n')
        append("Unosi u dnevniku: ").append(report.diaryPhotos).append('\n')
        append(
            if (report.diaryPhotos == 0) "Nove nagrade: Nema novih nagrada"
            else "Nove nagrade: ${report.diaryPhotos} ${if (report.diaryPhotos == 1) "nagrada" else "nagrade"} za osmehe"
        )
        append("\n\nDetaljan pregled nalazi se u PDF prilogu.\n\nHvala što pratite Zubkov napredak!\n\nZubko aplikacija\n")
    }, script)
}

fun buildManualReportSubject(report: ManualWeeklyReport, script: ScriptType): String =
    toScript(
        if (report.childName.isBlank()) "Zubko — nedeljni izveštaj"
        else "Zubko — nedeljni izveštaj za ${report.childName}",
        script,
    )

/**
 * Any exception during drawing or writing is caught and turns into a null result.
 */
fun generateWeeklyReportPdf(context: Context, report: ManualWeeklyReport, script: ScriptType): File? = try {
    // The name includes both period dates, so regenerating the same week overwrites the earlier
    // file.
    val fileName = if (script == ScriptType.CYRILLIC) "Zubko_недељни_извештај" else "Zubko_nedeljni_izvestaj"
    val dir = File(context.filesDir, "reports").apply { mkdirs() }
    val file = File(dir, "${fileName}_${report.periodStart}_${report.periodEnd}.pdf")
    val doc = PdfDocument()
    var pageNumber = 1
    // Each page is 595 by 842 points, the A4 size; pageNumber must rise for every new page.
    var page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber).create())
    var canvas = page.canvas
    var y = 44f
    val margin = 44f
    val height = 842f
    val dateFormatter = DateTimeFormatter.ofPattern("d. MMMM yyyy.", Locale.forLanguageTag("sr"))
    val shortDateFormatter = DateTimeFormatter.ofPattern("d. M. yyyy.", Locale.forLanguageTag("sr"))
    val emptyText = toScript("Nema zabeleženih podataka za ovaj period.", script)

    // Starts a new page when the line would run past the bottom margin.
    fun line(value: String, paint: Paint, spacing: Float = 8f) {
        val neededHeight = paint.textSize + spacing
        // If the line would cross 798 (842 minus the bottom margin), the current page is finished
        // and y resets to the top margin. With y at 790, a body line needs 11.5 + 8 = 19.5,
        // reaching 809.5, so it moves to a new page.
        if (y + neededHeight > height - margin) {
            doc.finishPage(page)
            pageNumber++
            page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber).create())
            canvas = page.canvas
            y = margin
        }
        // drawText takes a baseline, so adding textSize puts the top of the glyphs near y.
        canvas.drawText(value, margin, y + paint.textSize, paint)
        y += paint.textSize + spacing
    }

    line(toScript("Zubko — nedeljni izveštaj", script), titlePaint(20f, true), 14f)
    if (report.childName.isNotBlank()) line(report.childName, bodyPaint(), 6f)
    line(toScript("Period izveštaja: ${report.periodStart.format(dateFormatter)} – ${report.periodEnd.format(dateFormatter)}", script), bodyPaint(), 18f)

    line(toScript("Nošenje proteze", script), titlePaint(14f, true), 10f)
    // The wear section depends only on totalMinutes, so with zero total the per-day rows are
    // skipped too.
    if (report.totalMinutes > 0) {
        line(toScript("Ukupno nošenje: ${formatMinutes(report.totalMinutes, script)}", script), bodyPaint())
        line(toScript("Prosek po danu: ${formatMinutes(report.averageMinutes, script)}", script), bodyPaint())
        line(toScript("Ostvaren dnevni cilj: ${report.goalDays} od 7 dana", script), bodyPaint(), 12f)
        report.dailyMinutes.forEach { (date, minutes) ->
            line(toScript("${DAY_NAMES[date.dayOfWeek.value - 1]}: ${formatMinutes(minutes, script)}", script), bodyPaint(), 5f)
        }
        // Section gaps are added straight to y without a page check; the next line call catches
        // any overflow.
        y += 10f
    } else line(emptyText, bodyPaint(), 18f)

    line(toScript("Dnevnik", script), titlePaint(14f, true), 10f)
    // The empty text appears only when all three counts are zero or less; otherwise only the
    // positive counts are listed.
    if (report.diaryPhotos <= 0 && report.cleanings <= 0 && report.brushes <= 0) line(emptyText, bodyPaint(), 18f)
    else {
        if (report.diaryPhotos > 0) line(toScript("Dodatih fotografija osmeha: ${report.diaryPhotos}", script), bodyPaint())
        if (report.cleanings > 0) line(toScript("Čišćenja proteze: ${report.cleanings}", script), bodyPaint())
        if (report.brushes > 0) line(toScript("Pranja zuba: ${report.brushes}", script), bodyPaint())
        y += 10f
    }

    line(toScript("Termini", script), titlePaint(14f, true), 10f)
    if (report.attendedInPeriod.isNotEmpty() || report.nextAppointment != null) {
        report.attendedInPeriod.forEach { appointment ->
            val date = Instant.ofEpochMilli(appointment.dateMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            val note = if (appointment.note.isNotBlank()) " — ${appointment.note}" else ""
            line(toScript("Završeni termin: ${date.format(shortDateFormatter)}$note", script), bodyPaint(), 5f)
        }
        report.nextAppointment?.let { next ->
            val date = Instant.ofEpochMilli(next.dateMillis).atZone(ZoneId.systemDefault()).toLocalDate()
            val note = if (next.note.isNotBlank()) " — ${next.note}" else ""
            line(toScript("Sledeći zakazani termin: ${date.format(shortDateFormatter)}$note", script), bodyPaint())
        }
        y += 10f
    } else line(emptyText, bodyPaint(), 18f)

    line(toScript("Napredak", script), titlePaint(14f, true), 10f)
    line(toScript("Nivo: ${report.levelTitle} · Poeni: ${report.points}", script), bodyPaint(), 18f)
    line(toScript("Hvala što zajedno pratite Zubkov napredak!", script), titlePaint(12f, true))

    doc.finishPage(page)
    // The document is closed even if writing throws; the exception then reaches the outer catch
    // and yields null.
    try { FileOutputStream(file).use { doc.writeTo(it) } } finally { doc.close() }
    // A missing or empty output file counts as failure and is deleted so no broken report stays
    // behind.
    if (file.exists() && file.length() > 0L) file else {
        file.delete()
        null
    }
} catch (_: Exception) {
    null
}

/**
 * A new Paint is built on each call, so changing one line's paint never affects another.
 */
private fun titlePaint(size: Float, bold: Boolean) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textSize = size
    typeface = if (bold) Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) else Typeface.SANS_SERIF
    color = Color.rgb(30, 58, 95)
}

/**
 * Callers in this file use only the defaults: regular weight in the body color.
 */
private fun bodyPaint(bold: Boolean = false, color: Int = Color.rgb(55, 71, 90)) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textSize = 11.5f
    typeface = if (bold) Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) else Typeface.SANS_SERIF
    this.color = color
}
