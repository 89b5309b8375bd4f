/*
 * Exposes an array to a wheel as strings, one per element. The maximum length is the value given
 * to the constructor, not one measured from the items.
 */
package com.velvafen.rental.view.wheelview;

/**
 * 数组滚轮适配器
 * @param <T> 数组元素的类型，显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private int length;

	/**
	 * @param items 列表项
	 * @param length 文本的最大长度
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
