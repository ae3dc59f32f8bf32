// Stand-in for the hosting provider's API, for the tests and the start command: a small HTTP server
// on 127.0.0.1 that answers the app's calls from an in-memory store. Written from the app's calls,
// not from the provider's documentation. Errors answer with a plain-text message.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.time.LocalDate

class VdsinaStub(port: Int, private val token: String = TOKEN) {
    companion object {
        const val TOKEN = "demo-token"
    }

    private val gson = Gson()
    private val catalogue = mapOf(
        "datacenters" to names("Москва", "Амстердам"),
        "plans" to names("Standard 1 ГБ", "Standard 2 ГБ"),
        "templates" to names("Ubuntu 22.04", "Debian 12"),
        "ssh_keys" to names("work-laptop"),
        "groups" to names("Production"),
        "isos" to names("FreeBSD 14"),
        "backups" to names("backup-2024-03-01"),
    )
    private val prices = mapOf(1 to 150.0, 2 to 300.0)
    private val serversMax = 5
    val servers = mutableListOf<Map<String, Any>>()
    private val operations = mutableListOf<Map<String, Any>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        book("2024-03-05", "Пополнение баланса", 1000.0)
        book("2024-03-12", "Оплата сервера web-1", -150.0)
        book("2024-04-02", "Оплата сервера web-2", -300.0)
        server.createContext("/") { exchange ->
            val (status, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                400 to "Неверный запрос: ${e.message}"
            }
            val bytes = (if (status == 200) gson.toJson(body) else body as String).toByteArray()
            exchange.responseHeaders.set("Content-Type", if (status == 200) "application/json" else "text/plain; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun names(vararg names: String) = names.mapIndexed { i, name -> mapOf("id" to i + 1, "name" to name) }

    private fun book(date: String, title: String, amount: Double) {
        operations += mapOf("id" to operations.size + 1, "date" to date, "title" to title, "amount" to amount)
    }

    private fun answer(exchange: HttpExchange): Pair<Int, Any> {
        if (exchange.requestHeaders.getFirst("Authorization") != token) return 401 to "Неверный API-токен"
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        return when {
            path == "account/operations" -> 200 to operations.filter {
                val date = it["date"] as String
                date >= query["from"].orEmpty() && date <= (query["to"] ?: "9")
            }
            path.startsWith("account/operations/") -> operations.find { it["id"] == path.substringAfterLast('/').toInt() }
                ?.let { 200 to it + ("link" to "http://${exchange.requestHeaders.getFirst("Host")}/documents/${it["id"]}") }
                ?: (404 to "Операция не найдена")
            path == "account/limits" -> 200 to mapOf("servers" to servers.size, "serversMax" to serversMax)
            path == "servers" && exchange.requestMethod == "POST" ->
                order(gson.fromJson(InputStreamReader(exchange.requestBody, Charsets.UTF_8), Map::class.java))
            else -> catalogue[path]?.let { 200 to it } ?: (404 to "Нет такого метода: $path")
        }
    }

    // Checks the order's fields, creates the server, counts it in the limits and books its cost.
    private fun order(order: Map<*, *>): Pair<Int, Any> {
        fun picked(list: String, field: String) = catalogue.getValue(list).find { it["id"] == (order[field] as? Double)?.toInt() }
        val plan = picked("plans", "plan")
        val error = when {
            picked("datacenters", "datacenter") == null -> "Не выбран дата-центр"
            plan == null -> "Не выбран тариф"
            listOf("templates" to "template", "isos" to "iso", "backups" to "backup").all { (list, field) -> picked(list, field) == null } ->
                "Не выбран образ: шаблон ОС, ISO-образ или бэкап"
            servers.size >= serversMax -> "Достигнут лимит серверов"
            else -> null
        }
        if (error != null) return 400 to error
        val created = mapOf("id" to servers.size + 1, "name" to "server-${servers.size + 1}")
        servers += created
        book(LocalDate.now().toString(), "Заказ сервера ${created["name"]}", -prices.getValue(plan!!["id"] as Int))
        return 200 to created
    }
}
