/*
 * Declares suspending owner resolution and non-suspending release; owners are untyped and may be
 * null.
 */
package app.ownership

interface OwnerHandler {
    suspend fun resolveOwner(owner: Any?)
    fun releaseOwner(owner: Any?)
}
