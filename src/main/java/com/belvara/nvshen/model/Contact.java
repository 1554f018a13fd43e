/*
 * Plain holder for a local contact's display name and phone number, with no parsing or checks.
 */
package com.belvara.nvshen.model;

/**
 * 本地联系人
 */
public class Contact {
	public String displayName;
	public String phoneNumber;
}
