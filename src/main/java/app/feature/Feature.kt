/*
 * Marker interface for features, which providers create as arrays.
 */
package app.feature

interface Feature

interface FeatureProvider {
    fun createFeatures(): Array<Feature>
}
