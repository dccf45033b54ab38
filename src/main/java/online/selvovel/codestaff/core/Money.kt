package online.selvovel.codestaff.core

import java.text.NumberFormat
import java.util.Locale

object Money {
    /** USD-only, formatted from integer cents; whole amounts drop the fraction digits. */
    fun format(cents: Int): String {
        val nf = NumberFormat.getCurrencyInstance(Locale.US)
        // Negative whole amounts also give remainder 0; 12345 cents prints "$123.45", 500 prints
        // "$5".
        nf.maximumFractionDigits = if (cents % 100 == 0) 0 else 2
        return nf.format(cents / 100.0)
    }
}
