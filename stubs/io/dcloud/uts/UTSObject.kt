// Stand-in for the host runtime's UTSObject (base of typed option and result objects) and its JsonNotNull marker.
package io.dcloud.uts

open class UTSObject

annotation class JsonNotNull
