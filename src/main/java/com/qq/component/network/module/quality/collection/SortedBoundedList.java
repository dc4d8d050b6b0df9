/*
 * A BoundedList that, given a comparator, ignores any requested index. It inserts each item before
 * the first non-null element it compares less than or equal to, so the list stays in comparator
 * order and ties go ahead of equal items. BoundedList then trims it. Without a comparator it
 * behaves like BoundedList.
 */
package com.qq.component.network.module.quality.collection;

import java.util.Comparator;

public class SortedBoundedList extends BoundedList {
	private final Comparator comparator;

	public SortedBoundedList(int maxSize, Comparator comparator, boolean evictFromHead) {
		super(maxSize, evictFromHead);
		this.comparator = comparator;
	}

	public void add(int index, Object item) {
		if (item == null)
			return;
		if (this.comparator == null) {
			super.add(index, item);
			return;
		}
		add(item);
	}

	public boolean add(Object item) {
		if (item == null)
			return false;
		if (this.comparator != null) {
			int count = size();
			int index = 0;
			for (; index < count; index++) {
				Object existing = get(index);
				if ((existing != null) && (this.comparator.compare(item, existing) <= 0))
					break;
			}
			super.add(index, item);
			return true;
		}
		return super.add(item);
	}
}
