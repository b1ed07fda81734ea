/*
 * Suspending wrapper that forwards context, report data and script type to generateWeeklyReportPdf
 * and returns its File, which may be null.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import com.ixverix.zubko.ManualWeeklyReport
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.generateWeeklyReportPdf
import java.io.File

internal suspend fun generatePdfFile(
  context: Context,
  data: ManualWeeklyReport,
  script: ScriptType,
): File? = generateWeeklyReportPdf(context, data, script)
