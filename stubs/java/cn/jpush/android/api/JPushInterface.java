/*
 * Stand-in for the JPush Android client SDK (cn.jpush.android.api.JPushInterface), old tag/alias API.
 * No network and no push service: it keeps the alias, tags and push time it was given, readable
 * through the static getters, and answers every setAliasAndTags with code 0.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags;
	private static Set<Integer> pushDays;
	private static int pushStartHour = -1;
	private static int pushEndHour = -1;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = new LinkedHashSet<String>(tags);
		callback.gotResult(0, alias, tags);
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		pushDays = new LinkedHashSet<Integer>(weekDays);
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static String getAlias() {
		return alias;
	}

	public static Set<String> getTags() {
		return tags;
	}

	public static Set<Integer> getPushDays() {
		return pushDays;
	}

	public static int getPushStartHour() {
		return pushStartHour;
	}

	public static int getPushEndHour() {
		return pushEndHour;
	}
}
