/*
 * Stand-in for the Event Heap, the outside event server, and its client: not the real one.
 */
package iwork.eheap2;

public class EventHeap {

    public EventHeap(String machine) {
    }
}
