package com.iflytek.uvoice.user.settings;

/**
 * One row of the settings list: its kind (type picks the row layout and the click action), its
 * name and an optional description.
 */
public class SettingsItem {
	public int type;
	public String name;
	public String desc;

	public SettingsItem(int type, String name) {
		this.type = type;
		this.name = name;
	}
}
