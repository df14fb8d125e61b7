package uk.co.ixrerix.brentwood.util

import io.ktor.application.ApplicationCall
import io.ktor.application.ApplicationCallPipeline
import io.ktor.application.call
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authenticate
import io.ktor.auth.principal
import io.ktor.features.NotFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.http.content.resources
import io.ktor.http.content.static
import io.ktor.response.respond
import io.ktor.routing.Route

/**
 * Serves the classpath resources of [resourcePackage] (e.g. "a.b.c") at [remotePath].
 */
fun Route.staticResources(remotePath: String, resourcePackage: String) {
    static(remotePath) {
        resources(resourcePackage)
    }
}

/**
 * With [names] null, the routes need no authentication. Otherwise they need the "auth-basic"
 * provider, and the user's name must be in [names].
 */
fun Route.optionalAuthenticate(names: List<String>?, build: Route.() -> Unit) {
    if (names == null) {
        build()
    } else {
        authenticate("auth-basic") {
            intercept(ApplicationCallPipeline.Call) {
                if (call.principal<UserIdPrincipal>()?.name !in names) {
                    call.respond(HttpStatusCode.Forbidden)
                    finish()
                }
            }
            build()
        }
    }
}

fun ApplicationCall.requiredStringParameter(name: String): String =
    parameters[name] ?: throw NotFoundException("Missing parameter $name")

/**
 * The whole number in [parameters] (or else in the call's own parameters) called [name].
 */
fun parameterID(name: String, call: ApplicationCall, parameters: Parameters = call.parameters): Int {
    val value = parameters[name] ?: call.parameters[name]
    return value?.toIntOrNull() ?: throw NotFoundException("$name : $value")
}

/**
 * The parts of a "{name...}" path, without the empty, "." and ".." parts, so the path cannot
 * climb out of its folder.
 */
fun ApplicationCall.safePathParts(name: String): List<String> =
    (parameters.getAll(name) ?: listOf()).filter { it != "" && it != "." && it != ".." }

fun ApplicationCall.joinedSafeParts(name: String): String = safePathParts(name).joinToString("/")
