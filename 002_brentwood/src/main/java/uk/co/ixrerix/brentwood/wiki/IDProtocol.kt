package uk.co.ixrerix.brentwood.wiki

/**
 * Turns the ID of a "protocol:ID" wiki link into a URL.
 */
interface ProtocolHandler {
    fun url(id: String): String
}

/**
 * Links "protocol:ID" to [urlPrefix]/ID, a page of the component at [webPath].
 */
class IDProtocol(val urlPrefix: String, val webPath: String) : ProtocolHandler {
    override fun url(id: String) = "$urlPrefix/$id"
}
