/*
 * Holds two gift records side by side, first and second.
 */
package com.belvara.nvshen.model;

public class GiftListModel {
	public GiftItem first;
	public GiftItem second;
}
