/*
 * Describes one navigable menu item: a title, an optional subtitle, an icon given either as a
 * resource id or as a Drawable, a target activity class, Serializable extras, intent flags and
 * optional child entries. getIntent turns the entry into an explicit Intent that carries every
 * extra and the accumulated flags. Both fireIntent variants build that intent, hand it to the
 * optional listener, and then start the activity. The authentication, selection and sub-entry
 * fields are only stored and returned here, for callers to act on.
 */
package com.ei.bo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.ei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EIMenuEntry {

	/**
	 * Same string as EIBundle.SINGLE_EXTRA, so an extra added under this key can be read back with
	 * EIBundle.getSingleExtraFromActivity.
	 */
	public final static String singleExtraKey = "single_extra";
	
	private String title;
	private final String nameExtra = null;
	private String subtitle;
	private Class<?> activityClass;
	/**
	 * The Drawable constructors never assign this, so entries built with a Drawable keep the
	 * transparent resource here.
	 */
	private int iconRes = R.drawable.transparent;
	private int intentFlags;
	private boolean needsAuthentication = false;
	private boolean needsUnauthentication = false;
	/**
	 * getExtras returns this map itself, not a copy, and getIntent and addExtra read it directly,
	 * so it needs to be non-null when they run.
	 */
	private HashMap<String, Serializable> extras = new HashMap<String, Serializable>();
	private ArrayList<EIMenuEntry> subEntries;
	private final Drawable icon;
	private boolean selected = false;

	private EIMenuEntryListener listener = null;

	public EIMenuEntry(String title, int iconRes, Class<?> activityClass, boolean needsAuthentication,
			boolean needsUnauthentication) {
		super();
		this.title = title;
		this.iconRes = iconRes;
		this.activityClass = activityClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
		// Resource-id entries have no Drawable, so getIcon returns null for them.
		this.icon = null;
	}
	
	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass, boolean needsAuthentication,
			boolean needsUnauthentication) {
		super();
		this.title = title;
		this.icon = icon;
		this.activityClass = activityClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
	}


	public boolean needsAuthentication() {
		return needsAuthentication;
	}

	public void setNeedsAuthentication(boolean needsAuthentication) {
		this.needsAuthentication = needsAuthentication;
	}

	public EIMenuEntry(String title, int iconRes, Class<?> activityClass) {
		// Chains to the four-argument form with needsAuthentication false, which in turn sets
		// needsUnauthentication false.
		this(title, iconRes, activityClass, false);
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass) {
		this(title, icon, activityClass, false);
	}

	public EIMenuEntry(String title, int iconRes, Class<?> activityClass, boolean needsAuthentication) {
		this(title, iconRes, activityClass, needsAuthentication, false);
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass, boolean needsAuthentication) {
		this(title, icon, activityClass, needsAuthentication, false);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public Class<?> getActivityClass() {
		return activityClass;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public HashMap<String, Serializable> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, Serializable> extras) {
		this.extras = extras;
	}

	public String getExtraName() {
		return nameExtra;
	}

	public void addExtra(String key, Serializable extra) {
		getExtras().put(key, extra);
	}

	public boolean needsUnauthentication() {
		return needsUnauthentication;
	}

	public Intent getIntent(Activity context) {
		Intent i = new Intent(context, getActivityClass());
		// Each map entry becomes a Serializable extra under the same key; an empty map yields an
		// intent with no extras.
		for (String key : extras.keySet())
			i.putExtra(key, extras.get(key));
		i.addFlags(getFlags());
		return i;
	}

	public void fireIntent(Activity context) {
		Intent intent = getIntent(context);
		// The listener receives the very intent that is then started, so any extras or flags it
		// adds take effect.
		if (getListener() != null)
			getListener().onIntentToBeFired(this, intent);
		context.startActivity(intent);
	}

	public void fireIntent(Activity context, Bundle activityOptions) {
		Intent intent = getIntent(context);
		if (getListener() != null)
			getListener().onIntentToBeFired(this, intent);
		// ActivityCompat passes the options on to the platform where it supports them, and
		// otherwise starts the activity without them.
		ActivityCompat.startActivity(context, intent, activityOptions);
	}

	public void addFlags(int intentFlags) {
		// Bits accumulate with OR: addFlags(0x4) followed by addFlags(0x1) leaves 0x5, whereas
		// setFlags replaces the whole value.
		this.intentFlags |= intentFlags;
	}

	public int getFlags() {
		return intentFlags;
	}

	public void setFlags(int intentFlags) {
		this.intentFlags = intentFlags;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public EIMenuEntryListener getListener() {
		return listener;
	}

	public void setListener(EIMenuEntryListener listener) {
		this.listener = listener;
	}

	public interface EIMenuEntryListener {
		/**
		 * Called by both fireIntent variants just before the activity is started, with this entry
		 * and its built intent.
		 */
		void onIntentToBeFired(EIMenuEntry entry, Intent toBeFired);
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public ArrayList<EIMenuEntry> getSubEntries() {
		return subEntries;
	}

	public void setSubEntries(ArrayList<EIMenuEntry> subEntries) {
		this.subEntries = subEntries;
	}

	public boolean hasSubEntries() {
		// Returns false both when no list was set and when the list is empty.
		return (getSubEntries() != null && !getSubEntries().isEmpty());
	}
}
