/*
 * Lists three calendar systems, each exposing its lowercase string identifier through id.
 */
package app.util

internal enum class CalendarType(private val calendarId: String) {

  GREGORIAN("gregorian"),

  ISLAMIC("islamic"),

  PERSIAN("persian");

  val id: String get() = calendarId

}
