package com.velvovik.sdk.base

/**
 * Listeners kept as a linked list from root. Walkers read root and follow next; a listener may
 * remove itself while the list is walked.
 */
class CASEvent<T> {

    class Node<T>(val value: T) {
        @Volatile
        var next: Node<T>? = null
    }

    @Volatile
    var root: Node<T>? = null
        private set

    /**
     * Appends the listener at the tail; a listener already in the list is not added twice.
     */
    fun add(listener: T) {
        synchronized(this) {
            var node = root ?: run {
                root = Node(listener)
                return
            }
            while (true) {
                if (node.value == listener) return
                node = node.next ?: break
            }
            node.next = Node(listener)
        }
    }

    fun remove(listener: T) {
        synchronized(this) {
            var previous: Node<T>? = null
            var node = root
            while (node != null) {
                if (node.value == listener) {
                    if (previous == null) root = node.next else previous.next = node.next
                    return
                }
                previous = node
                node = node.next
            }
        }
    }
}
