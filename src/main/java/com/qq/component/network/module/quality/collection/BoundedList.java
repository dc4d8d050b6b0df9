/*
 * A LinkedList whose add overloads ignore null items. After each add, trim cuts the list to
 * maxSize by dropping items from the head or the tail. A maxSize of zero or less means no limit.
 */
package com.qq.component.network.module.quality.collection;

import java.util.LinkedList;

public class BoundedList extends LinkedList {
	private final boolean evictFromHead;

	private final int maxSize;

	public BoundedList(int maxSize, boolean evictFromHead) {
		this.maxSize = maxSize;
		this.evictFromHead = evictFromHead;
	}

	private void trim() {
		while (true) {
			if ((this.maxSize <= 0) || (size() <= this.maxSize))
				return;
			if (this.evictFromHead) {
				removeFirst();
				continue;
			}
			removeLast();
		}
	}

	public void add(int index, Object item) {
		if (item == null)
			return;
		super.add(index, item);
		trim();
	}

	public boolean add(Object item) {
		if (item == null)
			return false;
		boolean added = super.add(item);
		trim();
		return added;
	}
}
