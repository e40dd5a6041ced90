// Stand-in for TapTap's repackaged AndroidX (tds.androidx.core.content.ContextCompat): the same class
// is on the class path as androidx.core.content.ContextCompat, so this hands on to it.
package tds.androidx.core.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
