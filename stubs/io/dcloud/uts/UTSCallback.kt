// Stand-in for the host runtime's UTSCallback: a script function invoked with arguments.
package io.dcloud.uts

abstract class UTSCallback {
    abstract operator fun invoke(vararg args: Any?): Any?
}
