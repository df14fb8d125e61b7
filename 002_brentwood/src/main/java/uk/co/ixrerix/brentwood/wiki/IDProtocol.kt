package uk.co.ixrerix.brentwood.wiki

/**
 * Links "protocol:ID" to [urlPrefix]/ID, a page of the component at [webPath].
 */
class IDProtocol(val urlPrefix: String, val webPath: String) {
    fun url(id: String) = "$urlPrefix/$id"
}
