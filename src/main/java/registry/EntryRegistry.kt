/*
 * Declares the class EntryRegistry, which has no state or members.
 */
package registry

class EntryRegistry
