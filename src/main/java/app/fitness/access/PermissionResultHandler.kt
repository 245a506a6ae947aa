/*
 * Callback that receives the grant results of a runtime permission request.
 */
package app.fitness.access

interface PermissionResultHandler {
    fun onPermissionResult(grantResults: IntArray)
}
