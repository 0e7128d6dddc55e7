/*
 * Stand-in for the callback of the JPush Android client SDK (cn.jpush.android.api.TagAliasCallback),
 * which answers JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** code 0 is success; the alias and tags are the ones that were set. */
	void gotResult(int code, String alias, Set<String> tags);
}
