/*
 * A Feature with no members, usable wherever a Feature is required.
 */
package app.media

import app.feature.Feature

class DefaultFeature : Feature
