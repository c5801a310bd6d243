/*
 * Queues GATT characteristics waiting to be written, in a fixed array, and returns them in
 * insertion order.
 */
package com.elrofen.app.blecontrol.data;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 特征值写列队
 */

public class ChannelQueue {
    private BluetoothGattCharacteristic[] arr;
    private int maxSize;//队列的大小
    private int front;//队列头
    private int rear;//队列尾

    public ChannelQueue(int maxSize) {
        this.maxSize = maxSize;
        arr = new BluetoothGattCharacteristic[maxSize];
        // front and rear both start at -1 and only ever increase. Across the queue's lifetime it
        // therefore accepts at most maxSize additions, because getQueue never frees a slot.
        front = -1;
        rear = -1;
    }

    public boolean isFull() {
        return rear == maxSize - 1;
    }

    public boolean isEmpty() {
        return rear == front;
    }

    public void addQueue(BluetoothGattCharacteristic n) {
        // When the queue is full, the item is dropped after a console message; no exception is
        // thrown.
        if (isFull()) {
            System.out.println("队列满，不能加入数据~");
            return;
        } else {
            arr[++rear] = n;
        }
    }

    public BluetoothGattCharacteristic getQueue() {
        // Returns null when empty, whereas headQueue peeks without removing and throws when empty.
        if (isEmpty())  return null;
        return arr[++front];
    }

    public BluetoothGattCharacteristic headQueue() {
        if (isEmpty()) throw null;
        return arr[front + 1];
    }

}
