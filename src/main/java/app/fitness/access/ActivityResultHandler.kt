/*
 * Callback that receives the result code of an activity started for a result.
 */
package app.fitness.access

interface ActivityResultHandler {
    fun onActivityResult(resultCode: Int)
}
