/*
 * Test helpers. siteTest starts a Ktor test application with basic authentication, trailing-slash
 * tolerance, the example layout, and each given component routed under its webPath, then runs the
 * test block. request sends one request, optionally with basic credentials, and returns the
 * response.
 */
package uk.co.ixrerix.brentwood

import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.basic
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.routing.IgnoreTrailingSlash
import io.ktor.routing.route
import io.ktor.routing.routing
import io.ktor.server.testing.TestApplicationEngine
import io.ktor.server.testing.TestApplicationResponse
import io.ktor.server.testing.handleRequest
import io.ktor.server.testing.withTestApplication
import java.util.Base64
import uk.co.ixrerix.brentwood.layout.ExampleLayout
import uk.co.ixrerix.brentwood.layout.layout

/**
 * Mounts the components at their webPaths under the layout, as the site does, with the
 * "auth-basic" provider knowing the user admin / secret.
 */
fun siteTest(vararg components: Component, test: TestApplicationEngine.() -> Unit) = withTestApplication({
    install(Authentication) {
        basic("auth-basic") {
            // Any user name is accepted and only the password is checked; a principal named after
            // the user is returned.
            validate { if (it.password == "secret") UserIdPrincipal(it.name) else null }
        }
    }
    install(IgnoreTrailingSlash)
    routing {
        layout(ExampleLayout())
        for (component in components) {
            route(component.webPath) { component.route(this) }
        }
    }
}, test)

fun TestApplicationEngine.request(uri: String, user: String? = null, method: HttpMethod = HttpMethod.Get): TestApplicationResponse =
    handleRequest(method, uri) {
        if (user != null) {
            // The credential is "user:password" encoded in Base64, always using the one password
            // that validate accepts.
            addHeader(HttpHeaders.Authorization, "Basic " + Base64.getEncoder().encodeToString("$user:secret".toByteArray()))
        }
    }.response
