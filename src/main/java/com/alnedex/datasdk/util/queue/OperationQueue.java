/*
 * Runs queued Operations one at a time on a single thread created lazily by getInstance, always
 * taking next the operation that sorts first by Operation.compareTo.
 */
package com.alnedex.datasdk.util.queue;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class OperationQueue extends Thread {

    private AtomicInteger sequenceCounter = new AtomicInteger();
    private volatile boolean stopped = false;
    private final PriorityBlockingQueue<Operation> queue;


    private static OperationQueue instance = null;

    private OperationQueue() {
        queue = new PriorityBlockingQueue<>();
        // The thread starts inside the constructor, so the first getInstance call also begins the
        // consumer loop.
        start();
    }


    public static synchronized OperationQueue getInstance() {
        if (instance == null) {
            instance = new OperationQueue();
        }
        return instance;
    }


    public void enqueue(Operation operation) {
        // The sequence must be set before add, because the priority queue compares the new element
        // while inserting it.
        operation.setSequence(nextSequence());
        queue.add(operation);
    }


    //load next sequence to calculate job executing order in priority queue
    public int nextSequence() {
        return sequenceCounter.incrementAndGet();
    }


    @Override
    public void run() {
        while (true) {
            Operation operation;

            try {
                operation = queue.take();
            } catch (InterruptedException ignore) {
                if (stopped) {
                    return;
                }
                continue;
            }

            operation.execute();
        }
    }


}
