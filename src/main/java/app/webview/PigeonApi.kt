package app.webview

import pigeon.ProxyApiRegistrar

/**
 * Base class holding the registrar shared by the pigeon proxy APIs.
 */
abstract class PigeonApi(
  pigeonRegistrar: ProxyApiRegistrar,
) {
  /**
   * Subclasses reach shared channel and instance state through this registrar.
   */
  val registrar: ProxyApiRegistrar = pigeonRegistrar
}
