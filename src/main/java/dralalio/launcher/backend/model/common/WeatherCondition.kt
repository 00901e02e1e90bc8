package dralalio.launcher.backend.model.common

/** A weather condition as the weather server codes it: its code, description and icon name (ending in d or n). */
data class WeatherCondition(val code: Int, val description: String, val icon: String)

fun Float.celsiusToFahrenheit(): Float = this * 9 / 5 + 32
