package com.galbevel.connect.core.internal.crypto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <p/>
 * Note: This class is not synchronized, so enclosing code should provide
 * locking if multithreaded access is required
 *
 * @param <T> type of the weakly referenced items
 */
public final class WeakList<T> implements Iterable<T> {

	private ArrayList<WeakReference<T>> items;

	// iterator over the list's items
	public static final class WeakListIterator<T> implements Iterator<T> {

		private int position = 0;
		private WeakList<T> list;
		private boolean canRemove = false;

		public WeakListIterator(WeakList<T> list) {
			this.list = list;
		}

		@Override
		public boolean hasNext() {
			return position < list.size();
		}

		// may return null if the item was already collected
		@Override
		public T next() {
			if (position >= list.size()) {
				throw new NoSuchElementException();
			}
			T item = list.get(position);
			canRemove = true;
			position++;
			return item;
		}

		@Override
		public void remove() {
			if (!canRemove) {
				throw new IllegalStateException();
			}
			canRemove = false;
			list.removeAt(position - 1);
			position--;
		}
	}

	public WeakList() {
		items = new ArrayList<WeakReference<T>>();
	}

	// add an item to the list
	public void add(T item) {
		items.add(new WeakReference<T>(item));
	}

	// locate an item in the list
	private int indexOf(T item) {
		int index = -1;
		int size = items.size();
		for (int i = 0; i < size; i++) {
			T data = items.get(i).get();
			if (data != null && data.equals(item)) {
				index = i;
				break;
			}
		}
		return index;
	}

	// check for existence of item in the list
	public boolean contains(T item) {
		return indexOf(item) != -1;
	}

	// explicit removal by index
	public void removeAt(int i) {
		if (i >= 0 && i < items.size()) {
			items.remove(i);
		}
	}

	// remove a strongly referred item from the list
	public void remove(T item) {
		int i = indexOf(item);
		if (i != -1) {
			items.remove(i);
		}
	}

	public int size() {
		return items.size();
	}

	public T get(int i) {
		return i >= 0 && i < items.size() ? items.get(i).get() : null;
	}

	@Override
	public Iterator<T> iterator() {
		return new WeakListIterator<T>(this);
	}

}
