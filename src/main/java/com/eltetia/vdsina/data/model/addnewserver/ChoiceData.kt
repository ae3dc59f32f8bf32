package com.eltetia.vdsina.data.model.addnewserver

/** One entry of an order list (a datacenter, a plan, a template…), or a created server. */
data class ChoiceData(val id: Int, val name: String)
