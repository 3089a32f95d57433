/*
 * Holds one feedback reason: a key and the label shown on its checkbox, both nullable.
 */
package app.feedback

data class OptionsModel(
    val key: String? = null,
    val value: String? = null
)
