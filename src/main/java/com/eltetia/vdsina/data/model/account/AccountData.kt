/*
 * Gson fills these from the account API's JSON: a list row per operation, one operation with its
 * document link, and the server limits.
 */
package com.eltetia.vdsina.data.model.account

data class AccountOperationData(val id: Int, val date: String, val title: String, val amount: Double)

data class AccountSelectedOperationData(
    val id: Int,
    val date: String,
    val title: String,
    val amount: Double,
    val link: String
)

data class AccountLimitsData(val servers: Int, val serversMax: Int)
