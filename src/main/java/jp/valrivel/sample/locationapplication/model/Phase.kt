/*
 * Maps integer phase codes to named phases, falling back to NONE for unknown codes.
 */
package jp.valrivel.sample.locationapplication.model

enum class Phase(val value: Int) {
    NONE(-1),
    PHASE0(0),
    PHASE1(1),
    PHASE2(2),
    CLOSED(3)
    ;

    companion object {
        /**
         * An unmatched code such as 7 yields NONE instead of throwing.
         */
        fun valueOf(value: Int): Phase = values().firstOrNull { it.value == value } ?: NONE
    }
}
