/*
 * Circular FIFO queue of pending connection tasks in a fixed array. front points at the oldest
 * task, rear points at the next free slot, and both wrap modulo maxSize.
 */
package com.elrofen.app.blecontrol.data;

import com.elrofen.app.blecontrol.bean.ConnectTask;

public class ConnectQueue { //tail = (tail + 1) % n
    private  ConnectTask[] arr;
    private int maxSize;//队列的大小
    private int front;//队列头
    private int rear;//队列尾

    public ConnectQueue(int maxSize) {
        this.maxSize = maxSize;
        arr = new  ConnectTask[maxSize];
        front = 0;
        rear = 0;

    }
    public boolean isFull() { //队满不能再插入 (tail+1)%n = head
        // One slot always stays empty so that full and empty can be told apart. For example, with
        // maxSize 4 the queue holds 3 tasks and is full when front is 0 and rear is 3.
        return (rear + 1) % maxSize == front;
    }

    public boolean isEmpty() {  //队空不能再取出
        return rear == front;
    }

    public void addQueue(ConnectTask n) {
        // Adding to a full queue drops the task after a console message.
        if (isFull()) {
            System.out.println("队列满，不能加入数据~");
            return;
        } else {
            arr[rear] = n;   //tail指向队尾元素的下一个位置
            rear = (rear + 1) % maxSize;
        }
    }

    public  ConnectTask getQueue() {
        // Returns null when empty, while headQueue throws. The slot left behind still holds its
        // reference until a later add overwrites it.
        if (isEmpty()) return null;
        ConnectTask value = arr[front];
        front = (front + 1) % maxSize;//head指向队头元素，而不是指向队头元素前面一个空位置
        return value;
    }

    public  ConnectTask headQueue() {
        if (isEmpty()) throw null;
        return arr[front];
    }



}
