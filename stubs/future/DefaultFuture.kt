// Stand-in for the in-app update SDK's future (the SDK cannot be had here): a value that is
// completed once and that get() waits for.
package future

import java.util.concurrent.CountDownLatch

class DefaultFuture<T> {
    private val done = CountDownLatch(1)
    private var value: T? = null

    val isDone: Boolean get() = done.count == 0L

    @Synchronized
    fun complete(value: T) {
        if (!isDone) {
            this.value = value
            done.countDown()
        }
    }

    fun get(): T? {
        done.await()
        return value
    }
}
