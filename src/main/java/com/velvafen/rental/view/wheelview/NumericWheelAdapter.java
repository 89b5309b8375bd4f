/*
 * Supplies a wheel with the consecutive integers from minValue up to maxValue, where index 0 is
 * minValue.
 */
package com.velvafen.rental.view.wheelview;

/**
 * 数字滚轮适配器：从最小值到最大值（含）的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Returns the wider of the two ends in characters; for -5 to 10 the minus sign makes both
		// 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
