/*
 * A url string and esUrlExterna flag, defaulting to empty and false.
 */
package modelo

class NosotrosUrl {
    var url: String = ""
    var esUrlExterna: Boolean = false
}
