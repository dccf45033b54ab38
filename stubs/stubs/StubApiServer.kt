// Stand-in for the CodeStaff API server, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1 that serves just the routes the app calls and does the work on what it stores
// (accounts, tokens, two-factor tickets, jobs, applications, invitations). Errors are
// {"error":{"code":…,"message":…}}. The "email" with a two-factor code is kept in emailedCodes and
// printed. Settings: port (stub.api.port, 0 for any free port), the accounts with two-factor on,
// and how long a ticket lasts.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class StubApiServer(
    port: Int = System.getProperty("stub.api.port", "0").toInt(),
    private val twoFactorEmails: Set<String> = emptySet(),
    var ticketLifetime: Duration = Duration.ofMinutes(10),
) {
    class Failure(val status: Int, val code: String, message: String) : Exception(message)

    private class Account(
        val publicId: String, val name: String, val email: String, val password: String, val role: String,
    ) {
        var headline: String? = null
        var location: String? = null
        var website: String? = null
        var bio: String? = null
        var skills: String? = null
        var hourlyRateCents: Int? = null
        var profilePublic = false
        val hiredCount = 0
    }

    private class Ticket(val account: Account, val code: String, val expiresAt: Instant)
    private class Job(
        val id: Int, val employer: Account, val title: String, val description: String, val category: String?,
        val location: String?, val budgetCents: Int, val createdAt: Instant, val status: String = "open",
    )
    private class Application(
        val id: Int, val job: Job, val contractor: Account, val coverLetter: String, val rate: String?,
        val createdAt: Instant, val status: String = "pending",
    )

    /** The last code "emailed" to each address, standing in for the inbox. */
    val emailedCodes = ConcurrentHashMap<String, String>()

    private val random = SecureRandom()
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val tickets = mutableMapOf<String, Ticket>()
    private val jobs = mutableListOf<Job>()
    private val applications = mutableListOf<Application>()
    private val invitations = mutableListOf<JsonObject>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> answer(exchange) }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        val (status, reply) = try {
            val path = exchange.requestURI.path.trim('/')
            val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as JsonObject
            200 to route(exchange.requestMethod, path, query, body, exchange.requestHeaders.getFirst("Authorization"))
        } catch (e: Failure) {
            e.status to buildJsonObject {
                put("error", buildJsonObject { put("code", e.code); put("message", e.message) })
            }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: Map<String, String>, body: JsonObject, auth: String?): JsonElement {
        val caller by lazy { tokens[auth?.removePrefix("Bearer ")] ?: fail(401, "unauthorized", "Please log in again.") }
        return when ("$method $path") {
            "POST auth/signup" -> signUp(body)
            "POST auth/login" -> logIn(body)
            "POST auth/verify" -> verify(body)
            "GET me" -> profile(caller)
            "PATCH me" -> updateProfile(caller, body)
            "GET jobs" -> listJobs(caller, query)
            "POST jobs" -> postJob(caller, body)
            "POST applications" -> apply(caller, body)
            "GET applications" -> listApplications(caller)
            "GET contractors" -> JsonArray(
                accounts.filter { it.role == "contractor" && it.profilePublic }
                    .take(query["limit"]?.toInt() ?: 50).map { contractor(it) },
            )
            "POST invitations" -> invite(caller, body)
            else -> if (method == "GET" && path.startsWith("jobs/")) {
                val job = jobs.find { it.id.toString() == path.removePrefix("jobs/") }
                    ?: fail(404, "not_found", "That job doesn't exist.")
                job(job, caller)
            } else fail(404, "not_found", "No route for $method $path.")
        }
    }

    private fun signUp(body: JsonObject): JsonElement {
        val email = body.text("email").lowercase()
        if (body.text("name").isBlank() || '@' !in email) fail(422, "invalid", "A name and an email are required.")
        if (body.text("password").length < 8) fail(422, "weak_password", "The password needs at least 8 characters.")
        if (body.text("role") !in listOf("employer", "contractor")) fail(422, "invalid_role", "Choose a role.")
        if (accounts.any { it.email == email }) fail(409, "email_taken", "That email is already in use.")
        val account = Account(newPublicId(), body.text("name"), email, body.text("password"), body.text("role"))
        accounts += account
        return session(account)
    }

    private fun logIn(body: JsonObject): JsonElement {
        val email = body.text("email").lowercase()
        val account = accounts.find { it.email == email && it.password == body.text("password") }
            ?: fail(401, "invalid_credentials", "Wrong email or password.")
        if (email !in twoFactorEmails) return session(account)
        val ticket = newSecret()
        val code = (random.nextInt(900_000) + 100_000).toString()
        tickets[ticket] = Ticket(account, code, Instant.now() + ticketLifetime)
        emailedCodes[email] = code
        println("[stub api] emailed code $code to $email")
        return buildJsonObject {
            put("twoFactorRequired", true)
            put("ticket", ticket)
            put("expiresInMinutes", ticketLifetime.toMinutes())
        }
    }

    private fun verify(body: JsonObject): JsonElement {
        val ticket = tickets[body.text("ticket")] ?: fail(400, "invalid_ticket", "Start again.")
        if (Instant.now() > ticket.expiresAt) fail(410, "challenge_expired", "That code has expired. Start again.")
        if (body.text("code") != ticket.code) fail(400, "invalid_code", "That code isn't right.")
        tickets.remove(body.text("ticket"))
        return session(ticket.account)
    }

    private fun updateProfile(account: Account, body: JsonObject): JsonElement {
        val rate = body.optText("hourlyRate")?.let {
            it.toBigDecimalOrNull()?.movePointRight(2)?.toInt() ?: fail(422, "invalid_rate", "The hourly rate must be a number.")
        }
        account.headline = body.optText("headline")
        account.location = body.optText("location")
        account.website = body.optText("website")
        account.bio = body.optText("bio")
        account.profilePublic = body["profilePublic"]?.jsonPrimitive?.booleanOrNull ?: account.profilePublic
        if (account.role == "contractor") {
            account.skills = body.optText("skills")
            if (rate != null) account.hourlyRateCents = rate
        }
        return profile(account)
    }

    private fun profile(account: Account) = buildJsonObject {
        put("publicId", account.publicId); put("name", account.name); put("email", account.email)
        put("role", account.role); put("headline", account.headline); put("location", account.location)
        put("website", account.website); put("bio", account.bio); put("skills", account.skills)
        put("hourlyRateCents", account.hourlyRateCents); put("profilePublic", account.profilePublic)
        put("isAdmin", false)
    }

    private fun listJobs(caller: Account, query: Map<String, String>): JsonElement {
        val chosen = if (query["mine"] == "true") jobs.filter { it.employer == caller }
        else jobs.filter { it.status == "open" }.take(query["limit"]?.toInt() ?: 50)
        return JsonArray(chosen.sortedByDescending { it.id }.map { job(it, caller) })
    }

    private fun postJob(caller: Account, body: JsonObject): JsonElement {
        if (caller.role != "employer") fail(403, "forbidden", "Only employers can post jobs.")
        if (body.text("title").isBlank()) fail(422, "invalid", "A title is required.")
        if (body.text("description").isBlank()) fail(422, "invalid", "A description is required.")
        val budget = (body["budget"] as? JsonPrimitive)?.doubleOrNull ?: fail(422, "invalid", "A budget is required.")
        if (budget < 50) fail(422, "budget_too_low", "The minimum budget is $50.")
        val job = Job(
            jobs.size + 1, caller, body.text("title"), body.text("description"), body.optText("category"),
            body.optText("location"), BigDecimal.valueOf(budget).movePointRight(2).toInt(), Instant.now(),
        )
        jobs += job
        return job(job, caller)
    }

    private fun apply(caller: Account, body: JsonObject): JsonElement {
        if (caller.role != "contractor") fail(403, "forbidden", "Only contractors can apply.")
        val job = jobs.find { it.id == body["job_id"]?.jsonPrimitive?.intOrNull && it.status == "open" }
            ?: fail(404, "not_found", "That job isn't open.")
        if (applications.any { it.job == job && it.contractor == caller }) {
            fail(409, "already_applied", "You've already applied to this job.")
        }
        if (body.text("cover_letter").isBlank()) fail(422, "invalid", "A cover letter is required.")
        val application = Application(applications.size + 1, job, caller, body.text("cover_letter"), body.optText("rate"), Instant.now())
        applications += application
        return application(application, caller)
    }

    private fun listApplications(caller: Account) = JsonArray(
        applications.filter { if (caller.role == "employer") it.job.employer == caller else it.contractor == caller }
            .sortedByDescending { it.id }.map { application(it, caller) },
    )

    private fun invite(caller: Account, body: JsonObject): JsonElement {
        if (caller.role != "employer") fail(403, "forbidden", "Only employers can invite.")
        val job = jobs.find { it.id == body["job_id"]?.jsonPrimitive?.intOrNull && it.employer == caller && it.status == "open" }
            ?: fail(422, "invalid_job", "Choose one of your open jobs.")
        val contractor = accounts.find { it.publicId == body.text("contractor_id") && it.role == "contractor" }
            ?: fail(404, "not_found", "That contractor doesn't exist.")
        val invitation = buildJsonObject {
            put("id", invitations.size + 1); put("jobId", job.id); put("contractorPublicId", contractor.publicId)
            put("message", body.text("message")); put("status", "sent"); put("createdAt", Instant.now().toString())
        }
        invitations += invitation
        return invitation
    }

    private fun session(account: Account): JsonElement {
        val token = newSecret()
        tokens[token] = account
        return buildJsonObject {
            put("token", token)
            put("expiresAt", (Instant.now() + Duration.ofDays(30)).toString())
            put("user", user(account))
        }
    }

    private fun user(account: Account) = buildJsonObject {
        put("publicId", account.publicId); put("name", account.name); put("email", account.email)
        put("role", account.role); put("headline", account.headline); put("isAdmin", false)
    }

    private fun contractor(account: Account) = buildJsonObject {
        put("publicId", account.publicId); put("headline", account.headline); put("skills", account.skills)
        put("location", account.location); put("bio", account.bio); put("hourlyRateCents", account.hourlyRateCents)
        put("hiredCount", account.hiredCount); put("ratingAvg", JsonNull)
    }

    private fun job(job: Job, caller: Account) = buildJsonObject {
        put("id", job.id); put("title", job.title); put("status", job.status); put("category", job.category)
        put("location", job.location); put("budgetCents", job.budgetCents); put("employerPublicId", job.employer.publicId)
        put("createdAt", job.createdAt.toString()); put("description", job.description)
        put("applicantCount", applications.count { it.job == job })
        put("myApplicationStatus", applications.find { it.job == job && it.contractor == caller }?.status)
    }

    private fun application(application: Application, caller: Account) = buildJsonObject {
        put("id", application.id); put("jobId", application.job.id); put("jobTitle", application.job.title)
        put("status", application.status); put("rate", application.rate); put("createdAt", application.createdAt.toString())
        if (caller.role == "employer") put("contractorPublicId", application.contractor.publicId)
        else put("jobBudgetCents", application.job.budgetCents)
    }

    private fun newSecret() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun newPublicId() = "CS-" + (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")

    private fun fail(status: Int, code: String, message: String): Nothing = throw Failure(status, code, message)

    private fun JsonObject.optText(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.ifBlank { null }

    private fun JsonObject.text(key: String) = optText(key) ?: ""
}
