package fr.telrobex.player.freewheel

/**
 * The temporal slots requested from FreeWheel; value is the slot's custom id.
 */
enum class FreeWheelEnumTypeSlot(val value: String) {
    PREROLL("preroll"),
    MIDROLL("midroll")
}
