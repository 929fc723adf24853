package by.pellarex.stqr.presentation.main.adapter

/**
 * One row of the pack list: a stored pack's id and name, or the create row with id "0".
 */
data class PacksRecyclerItem(val id: String, val name: String)
