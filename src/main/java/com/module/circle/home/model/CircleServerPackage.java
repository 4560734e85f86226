package com.module.circle.home.model;

/**
 * A server answer split in its main data and an extra part (for instance counts sent beside a
 * list).
 */
public class CircleServerPackage<D, E> {
    private final D data;
    private final E extra;

    public CircleServerPackage(D data, E extra) {
        this.data = data;
        this.extra = extra;
    }

    public D getData() {
        return data;
    }

    public E getExtra() {
        return extra;
    }
}
