/*
 * Wraps an Exposed entity initialiser lambda in a class, forwarding each invoke call to it
 * unchanged.
 */
package uk.co.ixrerix.brentwood.familyalbum

import org.jetbrains.exposed.dao.Entity

internal class EntityInitBlock(private val init: (Entity<*>) -> Unit) : (Entity<*>) -> Unit {
    override fun invoke(entity: Entity<*>) {
        init(entity)
    }
}
